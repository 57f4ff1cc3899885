package javax.baja.alarm;

import javax.baja.naming.BOrdList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

/**
 * A BAlarmRecord is one alarm event: its source and states, the alarm
 * class that routed it, its times, and its alarm data facets.
 */
public class BAlarmRecord
  extends BStruct
{

  ////////////////////////////////////////////////////////////////
  // Property "timestamp"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code timestamp} property.
   * @see #getTimestamp
   * @see #setTimestamp
   */
  public static final Property timestamp = newProperty(0, BAbsTime.NULL, null);

  /**
   * Get the {@code timestamp} property.
   * @see #timestamp
   */
  public BAbsTime getTimestamp() { return (BAbsTime)get(timestamp); }

  /**
   * Set the {@code timestamp} property.
   * @see #timestamp
   */
  public void setTimestamp(BAbsTime v) { set(timestamp, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "uuid"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code uuid} property.
   * @see #getUuid
   */
  public static final Property uuid = newProperty(0, BUuid.DEFAULT, null);

  /**
   * Get the {@code uuid} property.
   * @see #uuid
   */
  public BUuid getUuid() { return (BUuid)get(uuid); }

  ////////////////////////////////////////////////////////////////
  // Property "sourceState"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code sourceState} property.
   * @see #getSourceState
   * @see #setSourceState
   */
  public static final Property sourceState = newProperty(0, BSourceState.normal, null);

  /**
   * Get the {@code sourceState} property.
   * @see #sourceState
   */
  public BSourceState getSourceState() { return (BSourceState)get(sourceState); }

  /**
   * Set the {@code sourceState} property.
   * @see #sourceState
   */
  public void setSourceState(BSourceState v) { set(sourceState, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "ackState"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code ackState} property.
   * @see #getAckState
   * @see #setAckState
   */
  public static final Property ackState = newProperty(0, BAckState.acked, null);

  /**
   * Get the {@code ackState} property.
   * @see #ackState
   */
  public BAckState getAckState() { return (BAckState)get(ackState); }

  /**
   * Set the {@code ackState} property.
   * @see #ackState
   */
  public void setAckState(BAckState v) { set(ackState, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "ackRequired"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code ackRequired} property.
   * @see #getAckRequired
   * @see #setAckRequired
   */
  public static final Property ackRequired = newProperty(0, false, null);

  /**
   * Get the {@code ackRequired} property.
   * @see #ackRequired
   */
  public boolean getAckRequired() { return getBoolean(ackRequired); }

  /**
   * Set the {@code ackRequired} property.
   * @see #ackRequired
   */
  public void setAckRequired(boolean v) { setBoolean(ackRequired, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "source"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code source} property.
   * @see #getSource
   * @see #setSource
   */
  public static final Property source = newProperty(0, BOrdList.DEFAULT, null);

  /**
   * Get the {@code source} property.
   * @see #source
   */
  public BOrdList getSource() { return (BOrdList)get(source); }

  /**
   * Set the {@code source} property.
   * @see #source
   */
  public void setSource(BOrdList v) { set(source, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "alarmClass"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code alarmClass} property.
   * @see #getAlarmClass
   * @see #setAlarmClass
   */
  public static final Property alarmClass = newProperty(0, "", null);

  /**
   * Get the {@code alarmClass} property.
   * @see #alarmClass
   */
  public String getAlarmClass() { return getString(alarmClass); }

  /**
   * Set the {@code alarmClass} property.
   * @see #alarmClass
   */
  public void setAlarmClass(String v) { setString(alarmClass, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "priority"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code priority} property.
   * @see #getPriority
   * @see #setPriority
   */
  public static final Property priority = newProperty(0, 255, null);

  /**
   * Get the {@code priority} property.
   * @see #priority
   */
  public int getPriority() { return getInt(priority); }

  /**
   * Set the {@code priority} property.
   * @see #priority
   */
  public void setPriority(int v) { setInt(priority, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "normalTime"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code normalTime} property.
   * @see #getNormalTime
   * @see #setNormalTime
   */
  public static final Property normalTime = newProperty(0, BAbsTime.NULL, null);

  /**
   * Get the {@code normalTime} property.
   * @see #normalTime
   */
  public BAbsTime getNormalTime() { return (BAbsTime)get(normalTime); }

  /**
   * Set the {@code normalTime} property.
   * @see #normalTime
   */
  public void setNormalTime(BAbsTime v) { set(normalTime, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "ackTime"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code ackTime} property.
   * @see #getAckTime
   * @see #setAckTime
   */
  public static final Property ackTime = newProperty(0, BAbsTime.NULL, null);

  /**
   * Get the {@code ackTime} property.
   * @see #ackTime
   */
  public BAbsTime getAckTime() { return (BAbsTime)get(ackTime); }

  /**
   * Set the {@code ackTime} property.
   * @see #ackTime
   */
  public void setAckTime(BAbsTime v) { set(ackTime, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "user"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code user} property.
   * @see #getUser
   * @see #setUser
   */
  public static final Property user = newProperty(0, "", null);

  /**
   * Get the {@code user} property.
   * @see #user
   */
  public String getUser() { return getString(user); }

  /**
   * Set the {@code user} property.
   * @see #user
   */
  public void setUser(String v) { setString(user, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "alarmData"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code alarmData} property.
   * @see #getAlarmData
   * @see #setAlarmData
   */
  public static final Property alarmData = newProperty(0, BFacets.NULL, null);

  /**
   * Get the {@code alarmData} property.
   * @see #alarmData
   */
  public BFacets getAlarmData() { return (BFacets)get(alarmData); }

  /**
   * Set the {@code alarmData} property.
   * @see #alarmData
   */
  public void setAlarmData(BFacets v) { set(alarmData, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "alarmTransition"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code alarmTransition} property.
   * @see #setAlarmTransition
   */
  public static final Property alarmTransition = newProperty(0, BSourceState.normal, null);

  /**
   * Set the {@code alarmTransition} property.
   * @see #alarmTransition
   */
  public void setAlarmTransition(BSourceState v) { set(alarmTransition, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "lastUpdate"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code lastUpdate} property.
   * @see #setLastUpdate
   */
  public static final Property lastUpdate = newProperty(0, BAbsTime.NULL, null);

  /**
   * Set the {@code lastUpdate} property.
   * @see #lastUpdate
   */
  public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmRecord.class);

  /**
   * A new alarm: a fresh uuid, timestamped now.
   */
  public BAlarmRecord()
  {
    // The uuid constructor runs first. BUuid.make gives each new alarm its own key, which the
    // database stores it under.
    this(BUuid.make());
    // Only this constructor stamps the time. A record built from a uuid keeps BAbsTime.NULL until
    // a timestamp is set, as decodeAlarm's starting record does.
    setTimestamp(BAbsTime.now());
  }

  /**
   * A blank record with the given uuid.
   */
  public BAlarmRecord(BUuid id)
  {
    set(uuid, id, null);
  }

  /**
   * Adds or replaces one key of the alarm data.
   */
  public void addAlarmFacet(String key, BString value)
  {
    // The facets are not edited in place. A new BFacets with the key added or overwritten is set
    // back as the alarmData property, and all other keys are kept.
    setAlarmData(BFacets.make(getAlarmData(), key, value));
  }

  /** True if the source is in an alarm state: offnormal or fault. */
  public boolean isAlarm()
  {
    // alert is neither an alarm state nor normal, so isAlarm and isNormal are both false for it.
    return getSourceState() == BSourceState.offnormal || getSourceState() == BSourceState.fault;
  }

  /**
   * Every state but normal counts as not normal, alert included. For such a record the service
   * raises both the open and the inAlarm counters.
   */
  public boolean isNormal() { return getSourceState() == BSourceState.normal; }
  /**
   * Only acked counts. unacked and ackPending both keep a record open and raise the unacked
   * counter.
   */
  public boolean isAcknowledged() { return getAckState() == BAckState.acked; }
  /**
   * ackPending is a separate check because isAcknowledged is false for it.
   */
  public boolean isAckPending() { return getAckState() == BAckState.ackPending; }

  public String toString()
  {
    // Used in log text: uuid, source, source state and ack state, separated by spaces.
    return getUuid() + " " + getSource() + " " + getSourceState() + " " + getAckState();
  }
}
