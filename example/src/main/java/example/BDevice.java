package example;

import javax.baja.alarm.BIAlarmSource;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The host's device: an alarm source of its own, whose source name and
 * instructions are kept in an alarm source info child.
 */
public class BDevice
  extends BComponent
  implements BIAlarmSource
{
  /**
   * It has no slots of its own; Main adds its alarmSourceInfo child.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDevice.class);
}
