/* The host's stand-in for a remote station's "alarms" child. */
package example;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BIRemoteAlarmRecipient;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The host's part: the "alarms" child of a remote station's proxy, which
 * routes what it gets into that station's alarm service, in process.
 */
public class BRemoteAlarms
  extends BComponent
  implements BIRemoteAlarmRecipient
{
  public BRemoteAlarms(BAlarmService remote) { this.remote = remote; }

  public void routeAlarm(BAlarmRecord alarm)
  {
    // A copy is routed, so the remote service's changes to the record don't reach the sender's
    // record, and the sender's changes don't reach the remote one.
    remote.routeAlarm((BAlarmRecord)alarm.newCopy());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRemoteAlarms.class);

  private final BAlarmService remote;
}
