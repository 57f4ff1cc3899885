/*
 * Wraps a cursor of alarm records so that next skips records whose source was already returned,
 * and get yields the latest new source; close closes the wrapped cursor.
 */
package com.tridium.alarm;

import java.util.HashSet;
import java.util.Set;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.naming.BOrdList;
import javax.baja.sys.Cursor;

/**
 * Walks a cursor of alarm records and yields each record's source once.
 */
class AlarmsToSourcesCursor
  implements Cursor
{
  AlarmsToSourcesCursor(Cursor alarms)
  {
    this.alarms = alarms;
  }

  public boolean next()
  {
    while (alarms.next())
    {
      source = ((BAlarmRecord)alarms.get()).getSource();
      // Set.add is false for a source seen before, so that record is skipped.
      if (seen.add(source)) return true;
    }
    return false;
  }

  public Object get() { return source; }

  public void close() { alarms.close(); }

  private final Cursor alarms;
  private final Set<BOrdList> seen = new HashSet<>();
  private BOrdList source;
}
