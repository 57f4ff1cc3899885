package javax.baja.alarm;

import com.tridium.alarm.AlarmClassRouteAlarmInvocation;

import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.IFuture;
import javax.baja.util.Queue;

/**
 * A BAlarmClass
 * Represents one of possible alarm classes to be distributed
 * to AlarmRecipients based on alarm criteria.
 *
 */
public class BAlarmClass
  extends BComponent
{

  ////////////////////////////////////////////////////////////////
  // Property "ackRequired"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code ackRequired} property.
   * @see BAlarmTransitionBits
   */
  public static final Property ackRequired = newProperty(0, BAlarmTransitionBits.make(7), null);
  
  /**
   * Get the {@code ackRequired} property.
   * @see BAlarmTransitionBits
   */
  public BAlarmTransitionBits getAckRequired() { return (BAlarmTransitionBits)get(ackRequired); }
  
  /**
   * Set the {@code ackRequired} property.
   * @see BAlarmTransitionBits
   */
  public void setAckRequired(BAlarmTransitionBits v) { set(ackRequired, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "priority"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code priority} property.
   * @see BAlarmPriorities
   */
  public static final Property priority = newProperty(0, BAlarmPriorities.DEFAULT, null);
  
  /**
   * Get the {@code priority} property.
   * @see BAlarmPriorities
   */
  public BAlarmPriorities getPriority() { return (BAlarmPriorities)get(priority); }
  
  /**
   * Set the {@code priority} property.
   * @see BAlarmPriorities
   */
  public void setPriority(BAlarmPriorities v) { set(priority, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "totalAlarmCount"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code totalAlarmCount} property.
   * Total number of events received by this AlarmClass.
   * @see #getTotalAlarmCount
   * @see #setTotalAlarmCount
   */
  public static final Property totalAlarmCount = newProperty(67, 0, null);
  
  /**
   * Get the {@code totalAlarmCount} property.
   * Total number of events received by this AlarmClass.
   * @see #totalAlarmCount
   */
  public int getTotalAlarmCount() { return getInt(totalAlarmCount); }
  
  /**
   * Set the {@code totalAlarmCount} property.
   * Total number of events received by this AlarmClass.
   * @see #totalAlarmCount
   */
  public void setTotalAlarmCount(int v) { setInt(totalAlarmCount, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "openAlarmCount"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code openAlarmCount} property.
   * Number of open events for this AlarmClass.
   * @see #getOpenAlarmCount
   * @see #setOpenAlarmCount
   */
  public static final Property openAlarmCount = newProperty(67, 0, null);
  
  /**
   * Get the {@code openAlarmCount} property.
   * Number of open events for this AlarmClass.
   * @see #openAlarmCount
   */
  public int getOpenAlarmCount() { return getInt(openAlarmCount); }
  
  /**
   * Set the {@code openAlarmCount} property.
   * Number of open events for this AlarmClass.
   * @see #openAlarmCount
   */
  public void setOpenAlarmCount(int v) { setInt(openAlarmCount, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "inAlarmCount"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code inAlarmCount} property.
   * Number of in alarm for this AlarmClass.
   * @see #getInAlarmCount
   * @see #setInAlarmCount
   */
  public static final Property inAlarmCount = newProperty(67, 0, null);
  
  /**
   * Get the {@code inAlarmCount} property.
   * Number of in alarm for this AlarmClass.
   * @see #inAlarmCount
   */
  public int getInAlarmCount() { return getInt(inAlarmCount); }
  
  /**
   * Set the {@code inAlarmCount} property.
   * Number of in alarm for this AlarmClass.
   * @see #inAlarmCount
   */
  public void setInAlarmCount(int v) { setInt(inAlarmCount, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "unackedAlarmCount"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code unackedAlarmCount} property.
   * Number of unacked events for this AlarmClass.
   * @see #getUnackedAlarmCount
   * @see #setUnackedAlarmCount
   */
  public static final Property unackedAlarmCount = newProperty(67, 0, null);
  
  /**
   * Get the {@code unackedAlarmCount} property.
   * Number of unacked events for this AlarmClass.
   * @see #unackedAlarmCount
   */
  public int getUnackedAlarmCount() { return getInt(unackedAlarmCount); }
  
  /**
   * Set the {@code unackedAlarmCount} property.
   * Number of unacked events for this AlarmClass.
   * @see #unackedAlarmCount
   */
  public void setUnackedAlarmCount(int v) { setInt(unackedAlarmCount, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "timeOfLastAlarm"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code timeOfLastAlarm} property.
   * The time of the last alarm that was received by this AlarmClass.
   * @see #getTimeOfLastAlarm
   * @see #setTimeOfLastAlarm
   */
  public static final Property timeOfLastAlarm = newProperty(65, BAbsTime.DEFAULT, null);
  
  /**
   * Get the {@code timeOfLastAlarm} property.
   * The time of the last alarm that was received by this AlarmClass.
   * @see #timeOfLastAlarm
   */
  public BAbsTime getTimeOfLastAlarm() { return (BAbsTime)get(timeOfLastAlarm); }
  
  /**
   * Set the {@code timeOfLastAlarm} property.
   * The time of the last alarm that was received by this AlarmClass.
   * @see #timeOfLastAlarm
   */
  public void setTimeOfLastAlarm(BAbsTime v) { set(timeOfLastAlarm, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "escalationLevel1Enabled"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code escalationLevel1Enabled} property.
   * Level 1 Escalation Enabled.
   * @see #getEscalationLevel1Enabled
   * @see #setEscalationLevel1Enabled
   */
  public static final Property escalationLevel1Enabled = newProperty(0, false, null);
  
  /**
   * Get the {@code escalationLevel1Enabled} property.
   * Level 1 Escalation Enabled.
   * @see #escalationLevel1Enabled
   */
  public boolean getEscalationLevel1Enabled() { return getBoolean(escalationLevel1Enabled); }
  
  /**
   * Set the {@code escalationLevel1Enabled} property.
   * Level 1 Escalation Enabled.
   * @see #escalationLevel1Enabled
   */
  public void setEscalationLevel1Enabled(boolean v) { setBoolean(escalationLevel1Enabled, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "escalationLevel1Delay"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code escalationLevel1Delay} property.
   * Level 1 Escalation Delay.
   * @see #getEscalationLevel1Delay
   * @see #setEscalationLevel1Delay
   */
  public static final Property escalationLevel1Delay = newProperty(0, BRelTime.make(5 * BRelTime.MILLIS_PER_MINUTE), BFacets.make("showSeconds", BBoolean.FALSE, "min", BRelTime.make(1 * BRelTime.MILLIS_PER_MINUTE)));
  
  /**
   * Get the {@code escalationLevel1Delay} property.
   * Level 1 Escalation Delay.
   * @see #escalationLevel1Delay
   */
  public BRelTime getEscalationLevel1Delay() { return (BRelTime)get(escalationLevel1Delay); }
  
  /**
   * Set the {@code escalationLevel1Delay} property.
   * Level 1 Escalation Delay.
   * @see #escalationLevel1Delay
   */
  public void setEscalationLevel1Delay(BRelTime v) { set(escalationLevel1Delay, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "escalationLevel2Enabled"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code escalationLevel2Enabled} property.
   * Level 2 Escalation Enabled.
   * @see #getEscalationLevel2Enabled
   * @see #setEscalationLevel2Enabled
   */
  public static final Property escalationLevel2Enabled = newProperty(0, false, null);
  
  /**
   * Get the {@code escalationLevel2Enabled} property.
   * Level 2 Escalation Enabled.
   * @see #escalationLevel2Enabled
   */
  public boolean getEscalationLevel2Enabled() { return getBoolean(escalationLevel2Enabled); }
  
  /**
   * Set the {@code escalationLevel2Enabled} property.
   * Level 2 Escalation Enabled.
   * @see #escalationLevel2Enabled
   */
  public void setEscalationLevel2Enabled(boolean v) { setBoolean(escalationLevel2Enabled, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "escalationLevel2Delay"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code escalationLevel2Delay} property.
   * Level 2 Escalation Delay.
   * @see #getEscalationLevel2Delay
   * @see #setEscalationLevel2Delay
   */
  public static final Property escalationLevel2Delay = newProperty(0, BRelTime.make(15 * BRelTime.MILLIS_PER_MINUTE), BFacets.make("showSeconds", BBoolean.FALSE, "min", BRelTime.make(2 * BRelTime.MILLIS_PER_MINUTE)));
  
  /**
   * Get the {@code escalationLevel2Delay} property.
   * Level 2 Escalation Delay.
   * @see #escalationLevel2Delay
   */
  public BRelTime getEscalationLevel2Delay() { return (BRelTime)get(escalationLevel2Delay); }
  
  /**
   * Set the {@code escalationLevel2Delay} property.
   * Level 2 Escalation Delay.
   * @see #escalationLevel2Delay
   */
  public void setEscalationLevel2Delay(BRelTime v) { set(escalationLevel2Delay, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "escalationLevel3Enabled"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code escalationLevel3Enabled} property.
   * Level 3 Escalation Enabled.
   * @see #getEscalationLevel3Enabled
   * @see #setEscalationLevel3Enabled
   */
  public static final Property escalationLevel3Enabled = newProperty(0, false, null);
  
  /**
   * Get the {@code escalationLevel3Enabled} property.
   * Level 3 Escalation Enabled.
   * @see #escalationLevel3Enabled
   */
  public boolean getEscalationLevel3Enabled() { return getBoolean(escalationLevel3Enabled); }
  
  /**
   * Set the {@code escalationLevel3Enabled} property.
   * Level 3 Escalation Enabled.
   * @see #escalationLevel3Enabled
   */
  public void setEscalationLevel3Enabled(boolean v) { setBoolean(escalationLevel3Enabled, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "escalationLevel3Delay"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code escalationLevel3Delay} property.
   * Level 3 Escalation Delay.
   * @see #getEscalationLevel3Delay
   * @see #setEscalationLevel3Delay
   */
  public static final Property escalationLevel3Delay = newProperty(0, BRelTime.make(30 * BRelTime.MILLIS_PER_MINUTE), BFacets.make("showSeconds", BBoolean.FALSE, "min", BRelTime.make(3 * BRelTime.MILLIS_PER_MINUTE)));
  
  /**
   * Get the {@code escalationLevel3Delay} property.
   * Level 3 Escalation Delay.
   * @see #escalationLevel3Delay
   */
  public BRelTime getEscalationLevel3Delay() { return (BRelTime)get(escalationLevel3Delay); }
  
  /**
   * Set the {@code escalationLevel3Delay} property.
   * Level 3 Escalation Delay.
   * @see #escalationLevel3Delay
   */
  public void setEscalationLevel3Delay(BRelTime v) { set(escalationLevel3Delay, v, null); }

  ////////////////////////////////////////////////////////////////
  // Action "routeAlarm"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code routeAlarm} action.
   * Handles incoming alarms.
   * @see #routeAlarm(BAlarmRecord parameter)
   */
  public static final Action routeAlarm = newAction(20, new BAlarmRecord(), null);
  
  /**
   * Invoke the {@code routeAlarm} action.
   * Handles incoming alarms.
   * @see #routeAlarm
   */
  public void routeAlarm(BAlarmRecord parameter) { invoke(routeAlarm, parameter, null); }

  ////////////////////////////////////////////////////////////////
  // Topic "alarm"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code alarm} topic.
   * Fired when a new alarm event is created.
   * @see #fireAlarm
   */
  public static final Topic alarm = newTopic(8, null);
  
  /**
   * Fire an event for the {@code alarm} topic.
   * Fired when a new alarm event is created.
   * @see #alarm
   */
  public void fireAlarm(BAlarmRecord event) { fire(alarm, event, null); }

  ////////////////////////////////////////////////////////////////
  // Topic "escalatedAlarm1"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code escalatedAlarm1} topic.
   * @see #fireEscalatedAlarm1
   */
  public static final Topic escalatedAlarm1 = newTopic(0, null);
  
  /**
   * Fire an event for the {@code escalatedAlarm1} topic.
   * @see #escalatedAlarm1
   */
  public void fireEscalatedAlarm1(BAlarmRecord event) { fire(escalatedAlarm1, event, null); }

  ////////////////////////////////////////////////////////////////
  // Topic "escalatedAlarm2"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code escalatedAlarm2} topic.
   * @see #fireEscalatedAlarm2
   */
  public static final Topic escalatedAlarm2 = newTopic(0, null);
  
  /**
   * Fire an event for the {@code escalatedAlarm2} topic.
   * @see #escalatedAlarm2
   */
  public void fireEscalatedAlarm2(BAlarmRecord event) { fire(escalatedAlarm2, event, null); }

  ////////////////////////////////////////////////////////////////
  // Topic "escalatedAlarm3"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code escalatedAlarm3} topic.
   * @see #fireEscalatedAlarm3
   */
  public static final Topic escalatedAlarm3 = newTopic(0, null);
  
  /**
   * Fire an event for the {@code escalatedAlarm3} topic.
   * @see #escalatedAlarm3
   */
  public void fireEscalatedAlarm3(BAlarmRecord event) { fire(escalatedAlarm3, event, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  /**
   * The type for this class.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmClass.class);
  public static final Log log = Log.getLog("alarm");
  private static final BIcon icon = BIcon.make(BIcon.std("shapes/squareBlue.png"), BIcon.std("badges/alarm.png"));
  // here's our escalation tags
  public static String ESCALATED = new String("escalated");
  public static String LEVEL_1 = new String("level1");
  public static String LEVEL_2 = new String("level2");
  public static String LEVEL_3 = new String("level3");
  
  public BAlarmClass()
  {
  }
  
  public void changed(Property property, Context context)
  {
    super.changed(property, context);
    if(property == BAlarmClass.totalAlarmCount ||
       property == BAlarmClass.openAlarmCount ||
       property == BAlarmClass.unackedAlarmCount ||
       property == BAlarmClass.inAlarmCount)
    {
      // Counters are clamped at zero, so a decrement past zero is undone. The clamp calls setInt,
      // which fires changed again; that second pass sees a non-negative value and stops.
      if(getInt( property) < 0)
        setInt( property, 0, null );
    }
    else if (property == escalationLevel1Enabled)
    {
      // Escalation level 1 shows or hides flag bit 8 on its escalatedAlarm1 topic. Levels 2 and 3
      // below do the same for their own topics, so each topic tracks its enabled property.
      if (getEscalationLevel1Enabled())
        setFlags(escalatedAlarm1, getFlags(escalatedAlarm1) | 8 );
      else
        setFlags(escalatedAlarm1, getFlags(escalatedAlarm1) & ~8 );
    }
    else if (property == escalationLevel2Enabled)
    {
      if (getEscalationLevel2Enabled())
        setFlags(escalatedAlarm2, getFlags(escalatedAlarm2) | 8 );
      else
        setFlags(escalatedAlarm2, getFlags(escalatedAlarm2) & ~8 );
    }
    else if (property == escalationLevel3Enabled)
    {
      if (getEscalationLevel3Enabled())
        setFlags(escalatedAlarm3, getFlags(escalatedAlarm3) | 8 );
      else
        setFlags(escalatedAlarm3, getFlags(escalatedAlarm3) & ~8 );
    }
    
  }

  public void started()
  {
  }
  
  ////////////////////////////////////////////////////////////////
  // Action interception
  ////////////////////////////////////////////////////////////////
  
  /**
   * Override of normal action processing.
   */
  public IFuture post(Action action, BValue arg, Context context)
  {
    // routeAlarm is not run on the caller's thread. It is wrapped in an invocation and queued on a
    // queue held by the alarm service, and the invocation is returned to the caller as its future.
    if (action == routeAlarm)
    {
      BAlarmService as = (BAlarmService)Sys.getService(BAlarmService.TYPE);
      // The queue is looked up through the alarm service on every post. If the service is missing,
      // Sys.getService throws and the action is never queued.
      Queue q = (Queue)as.fw(601);
      AlarmClassRouteAlarmInvocation invocation = AlarmClassRouteAlarmInvocation.make(this, action, (BAlarmRecord)arg, context);
      q.enqueue(invocation);
      // This test is always true inside this branch, so the invocation is always returned.
      if (action == BAlarmClass.routeAlarm) return invocation;
      else return null;
    }
    else
      return super.post(action, arg, context);
  }

  public boolean isParentLegal( BComponent parent )
  {
    // An alarm class may be placed only under an alarm class folder.
    return (parent instanceof BIAlarmClassFolder);
  }


  /**
   * Stores the alarm and fires it on this class's topics.
   */
  public void doRouteAlarm(BAlarmRecord alarm)
  {
    try
    {
      // An alarm that arrives while this component is not running is dropped without being stored
      // or fired.
      if (!isRunning())
      {
        return;
      }
      BAlarmService as = getAlarmService();
      
      try
      {
        // A record identical to the stored copy with the same uuid is ignored, so re-routing an
        // unchanged alarm neither rewrites the database nor fires the topics again. If the lookup
        // throws an I/O error, processing goes on as if the alarm were new.
        if (!isModifiedOrNew(as.getAlarmDb(), alarm))
        {
          return;
        }
      }
      catch (java.io.IOException ioe)
      {
        ioe.printStackTrace();
      }

      //make sure priority is set
      BSourceState ss = alarm.getSourceState();
      // The priority comes from this class's priority table for the alarm's source state and
      // replaces whatever the record carried.
      BAlarmPriorities ap = getPriority();
      alarm.setPriority(ap.getPriority(ss));

      //make sure alarmClass is set
      alarm.setAlarmClass(getName());

      // always add TimeZone to AlarmFacets!
      //
      BFacets facets = BFacets.make(alarm.getAlarmData(), "TimeZone", BTimeZone.getLocal());
      // TimeZone is merged into the existing alarm data rather than replacing it, so the other
      // facets are kept.
      alarm.setAlarmData( facets );

      // this class's ackRequired bits decide whether the record needs an ack
      boolean requiresAck = getAckRequired().includes(ss);
      alarm.setAckRequired(requiresAck);
      
      // an acked alert is stored as a normal with an alert transition
      if ( (alarm.getSourceState() == BSourceState.alert) &&
           (alarm.getAckState() == BAckState.acked) )
      {
        // The source state is rewritten only after the priority and requiresAck have been derived,
        // so both still use the original alert state.
        alarm.setSourceState(BSourceState.normal);  
        alarm.setAlarmTransition(BSourceState.alert);
      }

      // update escalated..
      BObject escalatedObj = alarm.getAlarmData().get(ESCALATED);
      // An empty ESCALATED facet is added only when none is present, so an existing escalation
      // level is carried through untouched.
      if ( escalatedObj == null)
      {
        alarm.addAlarmFacet(ESCALATED, BString.make(""));
      }
      
      //update lastups
      alarm.setLastUpdate(BAbsTime.now());
      //store alarm
      try
      {
        // The uuid decides between append and update. A write failure is logged and rethrown as an
        // AlarmException, so the topics are not fired for an alarm that was not stored.
        if (as.getAlarmDb().getRecord(alarm.getUuid()) == null)
          as.getAlarmDb().append(alarm);
        else
          as.getAlarmDb().update(alarm);
      }
      catch (Exception ex)
      {
        log.error("Cannot write alarm.", ex);
        throw new AlarmException("Cannot write alarm", ex);
      }
      
      log.trace("BAlarmClass: " + this.getName() + " stored alarm.timestamp: " + alarm.getTimestamp());
      
      // timeOfLastAlarm moves only for records that are alarms; other records are still stored and
      // fired.
      if (alarm.isAlarm())
      {
        setTimeOfLastAlarm(alarm.getTimestamp());
      }
      
      // fire on this components' topics
      fireAlarm(alarm);

      // escalated slots
      escalatedObj =  (BString) alarm.getAlarmData().get(ESCALATED);
      if (escalatedObj != null)
      {
        // Escalation levels are cumulative. A record tagged level3 fires on every enabled level
        // topic 1 through 3, level2 fires on 1 and 2, and level1 fires only on 1. Each topic also
        // needs its own enabled flag set. The empty default tag fires none of them.
        if ( getEscalationLevel1Enabled() &&
           ((escalatedObj.equals(BString.make(LEVEL_1))) ||
            (escalatedObj.equals(BString.make(LEVEL_2))) ||
            (escalatedObj.equals(BString.make(LEVEL_3)))))
              fireEscalatedAlarm1(alarm);

        if ( getEscalationLevel2Enabled() &&
           ((escalatedObj.equals(BString.make(LEVEL_2))) ||
            (escalatedObj.equals(BString.make(LEVEL_3)))))
              fireEscalatedAlarm2(alarm);

        if ( getEscalationLevel3Enabled() &&
           (escalatedObj.equals(BString.make(LEVEL_3))))
              fireEscalatedAlarm3(alarm);
      }
      

    }
    catch (ServiceNotFoundException e)
    {
      log.error("Alarm service not found", e);
    }
  }
  /**
   * Returns false only when every compared field matches the stored record with the same uuid. A
   * record with no stored copy counts as new.
   */
  private final boolean isModifiedOrNew(BAlarmDatabase adb, BAlarmRecord alarm)
    throws java.io.IOException
  {
    BAlarmRecord storedAlarm = adb.getRecord(alarm.getUuid());
    // The lastUpdate time is not among the compared fields, so a change only to that time does not
    // count as a modification.
    if (storedAlarm != null &&
        storedAlarm.getTimestamp().equals(alarm.getTimestamp()) &&
        storedAlarm.getSourceState().equivalent(alarm.getSourceState()) &&
        storedAlarm.getAckState().equivalent(alarm.getAckState()) &&
        storedAlarm.getAckRequired() == alarm.getAckRequired() &&
        storedAlarm.getSource().equivalent(alarm.getSource()) &&
        storedAlarm.getAlarmClass().equals(alarm.getAlarmClass()) &&
        storedAlarm.getPriority() == alarm.getPriority() &&
        storedAlarm.getNormalTime().equivalent(alarm.getNormalTime()) &&
        storedAlarm.getAckTime().equivalent(alarm.getAckTime()) &&
        storedAlarm.getUser().equals(alarm.getUser()) &&
        storedAlarm.getAlarmData().equivalent(alarm.getAlarmData())
        )
      return false;
    return true;
  }

  /**
   * Display as name.
   */
  public String toString(Context cx) { return getDisplayName(cx); }

  protected BAlarmService getAlarmService()
  {
    // The service is looked up once and cached in this field. Later calls reuse the same instance
    // and do not look it up again.
    if ( null == alarmService )
      alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    return alarmService;
  }

  public BIcon getIcon() {
    return icon;
  }

  BAlarmService alarmService;
}
