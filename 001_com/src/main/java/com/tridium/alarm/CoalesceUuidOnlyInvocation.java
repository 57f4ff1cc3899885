package com.tridium.alarm;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

/**
 * The route invocation built when the alarm service's coalesceAlarms is off:
 * queued routes of the same record are matched on uuid alone.
 */
public class CoalesceUuidOnlyInvocation
  extends AlarmClassRouteAlarmInvocation
{
  public CoalesceUuidOnlyInvocation(BComponent component, Action action, BAlarmRecord arg, Context caller)
  {
    super(component, action, arg, caller);
    // With a null argument the hash stays as the superclass constructor left it. Otherwise equal
    // uuids give equal hashes, as equals needs.
    if (arg != null) hashCode = arg.getUuid().hashCode();
  }

  public boolean equals(Object obj)
  {
    // A null argument never matches anything, not even another null argument.
    if (!(obj instanceof AlarmClassRouteAlarmInvocation) || argument == null) return false;
    BAlarmRecord ref = (BAlarmRecord)((AlarmClassRouteAlarmInvocation)obj).getArgument();
    // Only the uuid is compared, so differing states or times of one record still match.
    return ref != null && ((BAlarmRecord)argument).getUuid().equals(ref.getUuid());
  }
}
