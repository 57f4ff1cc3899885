package javax.baja.alarm;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

/**
 * The store of alarm records, kept by uuid in memory. Records go in and
 * come out as copies. Each change tells the alarm service, which keeps its
 * alarm classes' counters in step.
 */
public class BAlarmDatabase
  extends BObject
{
  /**
   * Package-private. The alarm service builds one as its own database and receives a call on every
   * change.
   */
  BAlarmDatabase(BAlarmService service)
  {
    this.service = service;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmDatabase.class);

  /**
   * The stored record with this uuid, or null.
   */
  public synchronized BAlarmRecord getRecord(BUuid uuid)
  {
    BAlarmRecord r = records.get(uuid);
    // Returns a copy, so a caller's edits reach the store only through update.
    return r == null ? null : (BAlarmRecord)r.newCopy();
  }

  public synchronized void append(BAlarmRecord record)
  {
    update(record);
  }

  public synchronized void update(BAlarmRecord record)
  {
    // Stored as a copy. The replaced record, or null for a new uuid, goes to the service so
    // counters move by the difference. A replaced key keeps its place in the LinkedHashMap.
    BAlarmRecord old = records.put(record.getUuid(), (BAlarmRecord)record.newCopy());
    service.recordChanged(old, record);
  }

  synchronized void remove(BUuid uuid)
  {
    // Removing an unknown uuid passes null twice, which changes no counter.
    service.recordChanged(records.remove(uuid), null);
  }

  /**
   * The extent "openAlarms" of a bql query: copies of the records that are
   * unacked or not normal, oldest first.
   */
  public Object[] openAlarms()
  {
    // getRecords takes the database lock, so this method needs none of its own.
    return Arrays.stream(getDbConnection(null).getRecords())
      .filter(r -> !r.isAcknowledged() || !r.isNormal()).toArray();
  }

  public AlarmDbConnection getDbConnection(Context cx)
  {
    return new AlarmDbConnection(this);
  }

  final Map<BUuid, BAlarmRecord> records = new LinkedHashMap<>();
  private final BAlarmService service;
}
