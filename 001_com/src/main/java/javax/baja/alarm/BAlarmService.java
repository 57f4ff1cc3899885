package javax.baja.alarm;

import javax.baja.log.Log;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Queue;

/**
 * The station's alarm service. Its alarm classes are its children, so it is
 * also the top alarm class folder. It owns the alarm database and the
 * routing queue, which its worker runs while the service runs.
 */
public class BAlarmService
  extends BComponent
  implements BIAlarmClassFolder
{

  ////////////////////////////////////////////////////////////////
  // Property "coalesceAlarms"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code coalesceAlarms} property.
   * If false, queued routes of one record are matched on uuid alone.
   * @see #getCoalesceAlarms
   */
  public static final Property coalesceAlarms = newProperty(0, true, null);

  /**
   * Get the {@code coalesceAlarms} property.
   * If false, queued routes of one record are matched on uuid alone.
   * @see #coalesceAlarms
   */
  public boolean getCoalesceAlarms() { return getBoolean(coalesceAlarms); }

  ////////////////////////////////////////////////////////////////
  // Property "defaultAlarmClass"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code defaultAlarmClass} property.
   * The alarm class of records whose class is not found.
   * @see #getDefaultAlarmClass
   */
  public static final Property defaultAlarmClass = newProperty(0, new BAlarmClass(), null);

  /**
   * Get the {@code defaultAlarmClass} property.
   * The alarm class of records whose class is not found.
   * @see #defaultAlarmClass
   */
  public BAlarmClass getDefaultAlarmClass() { return (BAlarmClass)get(defaultAlarmClass); }

  ////////////////////////////////////////////////////////////////
  // Property "masterAlarmInstructions"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code masterAlarmInstructions} property.
   * The instructions that points' instructions are picked from.
   * @see #getMasterAlarmInstructions
   * @see #setMasterAlarmInstructions
   */
  public static final Property masterAlarmInstructions = newProperty(0, BAlarmInstructions.DEFAULT, null);

  /**
   * Get the {@code masterAlarmInstructions} property.
   * The instructions that points' instructions are picked from.
   * @see #masterAlarmInstructions
   */
  public BAlarmInstructions getMasterAlarmInstructions() { return (BAlarmInstructions)get(masterAlarmInstructions); }

  /**
   * Set the {@code masterAlarmInstructions} property.
   * The instructions that points' instructions are picked from.
   * @see #masterAlarmInstructions
   */
  public void setMasterAlarmInstructions(BAlarmInstructions v) { set(masterAlarmInstructions, v, null); }

  ////////////////////////////////////////////////////////////////
  // Action "ackAlarm"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code ackAlarm} action.
   * Acknowledges an alarm and routes it again through its alarm class.
   * @see #ackAlarm(BAlarmRecord parameter)
   */
  public static final Action ackAlarm = newAction(0, new BAlarmRecord(), null);

  /**
   * Invoke the {@code ackAlarm} action.
   * Acknowledges an alarm and routes it again through its alarm class.
   * @see #ackAlarm
   */
  public void ackAlarm(BAlarmRecord parameter) { invoke(ackAlarm, parameter, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmService.class);
  private static final Log log = Log.getLog("alarm");

  public BAlarmDatabase getAlarmDb() { return alarmDb; }

  /**
   * The alarm class of that name here or in a folder below, or null.
   */
  public BAlarmClass lookupAlarmClass(String name)
  {
    // Searches this service first, then nested folders depth-first. The first class found by that
    // name wins.
    return lookup(this, name);
  }

  private static BAlarmClass lookup(BComponent folder, String name)
  {
    // A direct child of that name wins over any deeper one. Children that are not folders are not
    // descended into.
    BValue v = folder.get(name);
    if (v instanceof BAlarmClass) return (BAlarmClass)v;
    for (BValue kid : folder.getChildren(BComponent.class))
    {
      BAlarmClass c = kid instanceof BIAlarmClassFolder ? lookup((BComponent)kid, name) : null;
      if (c != null) return c;
    }
    return null;
  }

  /**
   * Routes the record through its alarm class, or the default class.
   */
  public void routeAlarm(BAlarmRecord record)
  {
    BAlarmClass c = lookupAlarmClass(record.getAlarmClass());
    // An unknown or empty class name falls back to defaultAlarmClass, so every record gets routed.
    if (c == null) c = getDefaultAlarmClass();
    c.routeAlarm(record);
  }

  /**
   * Marks the record acked and routes it again.
   */
  public void doAckAlarm(BAlarmRecord record)
  {
    // Works on a copy, so the caller's record is left unchanged.
    BAlarmRecord acked = (BAlarmRecord)record.newCopy();
    acked.setAckState(BAckState.acked);
    // An existing ack time is kept. Only a null one is set to now.
    if (acked.getAckTime().isNull()) acked.setAckTime(BAbsTime.now());
    routeAlarm(acked);
  }

  /**
   * Hands a copy of an updated alarm to its source. The sources are the host's
   * points, outside this module, so the hand-off is logged.
   */
  public void doRouteToSource(BAlarmRecord record)
  {
    log.trace("alarm update to source " + record.getSource() + ": " + record.getAckState());
  }

  /**
   * Records in the log that a user force-cleared an alarm.
   */
  public void auditForceClear(BAlarmRecord record)
  {
    log.warning("audit: alarm " + record.getUuid() + " from " + record.getSource() + " force cleared by " + record.getUser());
  }

  /**
   * The display name of the alarm class of that name, or the name unescaped.
   */
  public BString getAlarmClassDisplayName(BString className, Context cx)
  {
    BAlarmClass c = lookupAlarmClass(className.toString());
    return BString.make(c == null ? SlotPath.unescape(className.toString()) : c.getDisplayName(cx));
  }

  /**
   * 601 answers the routing queue.
   */
  public Object fw(int code)
  {
    // Any other code goes to the superclass.
    return code == 601 ? queue : super.fw(code);
  }

  public void started()
  {
    // A new worker starts on each start. As a daemon it does not keep the JVM running.
    worker = new Thread(this::work, "AlarmService:Worker");
    worker.setDaemon(true);
    worker.start();
  }

  public void stopped()
  {
    // The interrupt wakes a waiting dequeue. The loop then ends through InterruptedException.
    worker.interrupt();
  }

  private void work()
  {
    while (isRunning())
    {
      try
      {
        // Waits at most 500 ms, so isRunning is checked again at least that often. Items that are
        // not Runnable are dropped.
        Object item = queue.dequeue(500);
        if (item instanceof Runnable) ((Runnable)item).run();
      }
      catch (InterruptedException e)
      {
        return;
      }
      catch (RuntimeException e)
      {
        // A failed route is logged, and the worker goes on with the next item.
        log.error("route failed", e);
      }
    }
  }

  /**
   * Keeps the counters of the records' alarm classes in step: the old
   * record's share is taken off, the new one's added.
   */
  void recordChanged(BAlarmRecord old, BAlarmRecord record)
  {
    // The old record's share comes off before the new one's goes on, so an update moves counters
    // by the difference. For example, offnormal unacked to offnormal acked leaves open and inAlarm
    // as they were and lowers unacked by one.
    count(old, -1);
    count(record, 1);
    // The total grows only when a uuid is new to the store. Removals never lower it.
    BAlarmClass c = old == null && record != null ? lookupAlarmClass(record.getAlarmClass()) : null;
    if (c != null) c.setTotalAlarmCount(c.getTotalAlarmCount() + 1);
  }

  private void count(BAlarmRecord r, int delta)
  {
    // A record whose class name is not found changes no counter.
    BAlarmClass c = r == null ? null : lookupAlarmClass(r.getAlarmClass());
    if (c == null) return;
    // Open means unacked or not normal. Only an acked record in the normal state is closed.
    if (!r.isAcknowledged() || !r.isNormal()) c.setOpenAlarmCount(c.getOpenAlarmCount() + delta);
    if (!r.isNormal()) c.setInAlarmCount(c.getInAlarmCount() + delta);
    if (!r.isAcknowledged()) c.setUnackedAlarmCount(c.getUnackedAlarmCount() + delta);
  }

  private final Queue queue = new Queue();
  private final BAlarmDatabase alarmDb = new BAlarmDatabase(this);
  private Thread worker;
}
