package javax.baja.alarm;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.util.BUuid;

/**
 * A connection to the alarm database, opened for a batch of work and closed.
 */
public class AlarmDbConnection
  implements AutoCloseable
{
  AlarmDbConnection(BAlarmDatabase db)
  {
    this.db = db;
  }

  public BAlarmRecord getRecord(BUuid uuid) { return db.getRecord(uuid); }

  public void update(BAlarmRecord record) { db.update(record); }

  /**
   * Copies of all records, oldest first.
   */
  public BAlarmRecord[] getRecords()
  {
    // Locks on the database itself, the monitor its synchronized methods use, so no update
    // interleaves with the copy.
    synchronized (db)
    {
      List<BAlarmRecord> list = new ArrayList<>();
      for (BAlarmRecord r : db.records.values()) list.add((BAlarmRecord)r.newCopy());
      // Sorted by timestamp millis. List.sort is stable, so records with equal stamps keep their
      // store order.
      list.sort((a, b) -> Long.compare(a.getTimestamp().getMillis(), b.getTimestamp().getMillis()));
      return list.toArray(new BAlarmRecord[list.size()]);
    }
  }

  public void clearAllRecords(Context cx)
  {
    clearOldRecords(null, cx);
  }

  /**
   * Removes the records stamped before the given time; a null time removes all.
   */
  public void clearOldRecords(BAbsTime before, Context cx)
  {
    synchronized (db)
    {
      // Loops over a snapshot because remove changes the map during the loop. Each removal also
      // takes the record off its class counters.
      for (BAlarmRecord r : new ArrayList<>(db.records.values()))
        if (before == null || r.getTimestamp().isBefore(before)) db.remove(r.getUuid());
    }
  }

  /**
   * Holds nothing of its own, so there is nothing to release.
   */
  public void close() {}

  private final BAlarmDatabase db;
}
