package javax.baja.alarm;

/**
 * The receiver, on a remote station's proxy, of alarms that a
 * station recipient routes there.
 */
public interface BIRemoteAlarmRecipient
{
  /**
   * Receives each alarm a station recipient routes here, and none while the proxy's station is
   * disabled.
   */
  public void routeAlarm(BAlarmRecord alarm);
}
