package javax.baja.alarm;

import java.util.ArrayList;

import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.BCompositeTopic;
import javax.baja.util.BDaysOfWeekBits;
import javax.baja.util.BTimeRange;

/**
 * Base class for alarm recipients.
 *
 */
public abstract class BAlarmRecipient
  extends BComponent
{

  ////////////////////////////////////////////////////////////////
  // Property "timeRange"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code timeRange} property.
   * Time range indicating when this alarm recipient
   * is eligible to receive alarms.
   * @see #getTimeRange
   * @see #setTimeRange
   */
  public static final Property timeRange = newProperty(0, new BTimeRange(), null);
  
  /**
   * Get the {@code timeRange} property.
   * Time range indicating when this alarm recipient
   * is eligible to receive alarms.
   * @see #timeRange
   */
  public BTimeRange getTimeRange() { return (BTimeRange)get(timeRange); }
  
  /**
   * Set the {@code timeRange} property.
   * Time range indicating when this alarm recipient
   * is eligible to receive alarms.
   * @see #timeRange
   */
  public void setTimeRange(BTimeRange v) { set(timeRange, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "daysOfWeek"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code daysOfWeek} property.
   * Days of the week that this alarm recipient
   * is eligible to receive alarms.
   * @see #getDaysOfWeek
   * @see #setDaysOfWeek
   */
  public static final Property daysOfWeek = newProperty(0, BDaysOfWeekBits.DEFAULT, null);
  
  /**
   * Get the {@code daysOfWeek} property.
   * Days of the week that this alarm recipient
   * is eligible to receive alarms.
   * @see #daysOfWeek
   */
  public BDaysOfWeekBits getDaysOfWeek() { return (BDaysOfWeekBits)get(daysOfWeek); }
  
  /**
   * Set the {@code daysOfWeek} property.
   * Days of the week that this alarm recipient
   * is eligible to receive alarms.
   * @see #daysOfWeek
   */
  public void setDaysOfWeek(BDaysOfWeekBits v) { set(daysOfWeek, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "transitions"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code transitions} property.
   * Transition bits indicating which alarm types this
   * recipient receives.
   * @see #getTransitions
   * @see #setTransitions
   */
  public static final Property transitions = newProperty(0, BAlarmTransitionBits.ALL, null);
  
  /**
   * Get the {@code transitions} property.
   * Transition bits indicating which alarm types this
   * recipient receives.
   * @see #transitions
   */
  public BAlarmTransitionBits getTransitions() { return (BAlarmTransitionBits)get(transitions); }
  
  /**
   * Set the {@code transitions} property.
   * Transition bits indicating which alarm types this
   * recipient receives.
   * @see #transitions
   */
  public void setTransitions(BAlarmTransitionBits v) { set(transitions, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "routeAcks"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code routeAcks} property.
   * Property to indicate if the recipient should
   * receive alarm acknowledgements.  If this is true
   * all acks are routed to the recipient, if false
   * only normals that do not have coupled acks are
   * sent.
   * @see #getRouteAcks
   * @see #setRouteAcks
   */
  public static final Property routeAcks = newProperty(0, true, null);
  
  /**
   * Get the {@code routeAcks} property.
   * Property to indicate if the recipient should
   * receive alarm acknowledgements.  If this is true
   * all acks are routed to the recipient, if false
   * only normals that do not have coupled acks are
   * sent.
   * @see #routeAcks
   */
  public boolean getRouteAcks() { return getBoolean(routeAcks); }
  
  /**
   * Set the {@code routeAcks} property.
   * Property to indicate if the recipient should
   * receive alarm acknowledgements.  If this is true
   * all acks are routed to the recipient, if false
   * only normals that do not have coupled acks are
   * sent.
   * @see #routeAcks
   */
  public void setRouteAcks(boolean v) { setBoolean(routeAcks, v, null); }

  ////////////////////////////////////////////////////////////////
  // Action "routeAlarmAck"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code routeAlarmAck} action.
   * Handles incoming alarm acknowledgements.
   * @see #routeAlarmAck(BAlarmRecord parameter)
   */
  public static final Action routeAlarmAck = newAction(Flags.HIDDEN, new BAlarmRecord(), null);
  
  /**
   * Invoke the {@code routeAlarmAck} action.
   * Handles incoming alarm acknowledgements.
   * @see #routeAlarmAck
   */
  public void routeAlarmAck(BAlarmRecord parameter) { invoke(routeAlarmAck, parameter, null); }

  ////////////////////////////////////////////////////////////////
  // Action "routeAlarm"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code routeAlarm} action.
   * Handles incoming alarms.
   * @see #routeAlarm(BAlarmRecord parameter)
   */
  public static final Action routeAlarm = newAction(8, new BAlarmRecord(), null);
  
  /**
   * Invoke the {@code routeAlarm} action.
   * Handles incoming alarms.
   * @see #routeAlarm
   */
  public void routeAlarm(BAlarmRecord parameter) { invoke(routeAlarm, parameter, null); }

  ////////////////////////////////////////////////////////////////
  // Topic "newUnackedAlarm"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code newUnackedAlarm} topic.
   * Fired when alarm is routed to this recipient.
   * @see #fireNewUnackedAlarm
   */
  public static final Topic newUnackedAlarm = newTopic(Flags.HIDDEN, null);
  
  /**
   * Fire an event for the {@code newUnackedAlarm} topic.
   * Fired when alarm is routed to this recipient.
   * @see #newUnackedAlarm
   */
  public void fireNewUnackedAlarm(BAlarmRecord event) { fire(newUnackedAlarm, event, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  /**
   * The type for this class.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmRecipient.class);
  
  private static final Log logger = Log.getLog( "alarm" );
  
  public BAlarmRecipient()
  {
  }

  /**
   * Passes the alarm to handleAlarm if accept() allows it.
   */
  public final void doRouteAlarm(BAlarmRecord alarm)
  {
    //if an alarm is to be posted, then post it
    if(accept(alarm))
      handleAlarm(alarm);
  }

  /**
   * Acknowledges the alarm through the alarm service.
   */
  public void doRouteAlarmAck(BAlarmRecord alarm)
  {
    try
    {
      // Any failure from the service or from the acknowledgement is logged and swallowed, so the
      // caller of routeAlarmAck never sees an exception.
      BAlarmService alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
      alarmService.doAckAlarm( alarm );
    }
    catch (ServiceNotFoundException snfe)
    {
      logger.warning( "BAlarmRecipient: cannot find AlarmService" );
      snfe.printStackTrace();
    }
    catch (Exception ex)
    {
      logger.warning( "BAlarmRecipient: cannot resolve alarm source for: " + alarm );
      ex.printStackTrace();
    }
    
 }
  
  public abstract void handleAlarm(BAlarmRecord alarm);

  public String[] getSubscribedAlarmClasses()
  {
    return getSubscribedAlarmClasses("alarm");
  }

  public String[] getSubscribedEscalatedAlarmClasses(int level)
  {
    // Only levels 1 to 3 exist. Any other level gives an empty array instead of an error.
    if (level>=1 && level <=3)
      return getSubscribedAlarmClasses("escalatedAlarm"+level);
    else
      return new String[]{};
  }
  
  private final String[] getSubscribedAlarmClasses(String topic)
  {
    ArrayList ret = new ArrayList();
  
    SlotCursor sc = getProperties();
    // Every link property on this recipient is scanned. Only links whose final source is an alarm
    // class on the requested topic add that class's name. A link that fails to resolve is logged
    // and skipped, and the rest are still scanned.
    while (sc.next(BLink.class))
    {
      BLink link = null;
      try
      {
        link = (BLink)sc.get();

        // The link is activated so that its source component can be resolved.
        if (!link.isActive())
          link.activate();

        Object sourceObj = link.getSourceComponent();
        if (sourceObj instanceof BAlarmClass &&
            link.getSourceSlotName().equals(topic) )
        {
          ret.add(((BComponent)sourceObj).getName());
        }
        else while (sourceObj instanceof BIAlarmClassFolder)
        {
          //AlarmClassFolder has to use composite Topics
          //
          BCompositeTopic bcft = (BCompositeTopic)((BAlarmClassFolder)sourceObj).get(link.getSourceSlotName());
          link = bcft.getMirror().link;
          sourceObj  = link.getSourceComponent();

          if (sourceObj instanceof BAlarmClass &&
              link.getSourceSlotName().equals(topic) )
          {
            ret.add(((BComponent)sourceObj).getName());
            break;
          }
        }
      }
      catch (Exception e)
      {
        logger.error("alarm:BAlarmRecipient:getSubscribedAlarmClasses " + e.getMessage(), e);
      }
    }

    return (String[])ret.toArray(new String[ret.size()]);
  }

  /**
   * Determines if an alarm can be posted based on an alarmClass.
   * <p> Tests for state, acks, time of day, days of week.
   * <p> Override to complete criteria.
   */
  public boolean accept(BAlarmRecord alarm)
  {
    BAbsTime time = alarm.getTimestamp();

    //day
    BDaysOfWeekBits daysOfWeek = getDaysOfWeek();
    // The checks run in this order: day of week, then time of day, then source state, then the
    // acknowledgement rule. The first check that fails rejects the alarm. The day and time checks
    // use the alarm's own timestamp, not the current time.
    if (!daysOfWeek.includes(time.getWeekday()))
      return false;

    //time
    BTimeRange timeRange = getTimeRange();
    if (!timeRange.includes(time))
      return false;

    //state
    BAlarmTransitionBits transitions = getTransitions();
    if (!transitions.includes( alarm.getSourceState() ))
      return false;

    //ack.
    if ( !getRouteAcks() && (alarm.isAcknowledged()) )
    {
      // When routeAcks is off, an acknowledged alarm is still delivered only if it returned to
      // normal before it was acknowledged. A missing normal time, or a normal time earlier than
      // the ack time, rejects it. For example, normal at 10:05 with the ack at 10:00 is delivered,
      // while normal at 09:55 with the ack at 10:00 is rejected.
      if ( (alarm.getNormalTime().isNull()) ||
           (alarm.getNormalTime().isBefore( alarm.getAckTime() )) )
        return false;
    }
    return true;
  }

  /**
   * Display as name.
   */
  public String toString(Context cx)
  {
    // An unmounted recipient has no name, so the type name is shown instead.
    if (this.isMounted())
      return getName();
    else
      return TYPE.getTypeName();
  }

  public BIcon getIcon()
  {
    return icon;
  }

  private static final BIcon icon = BIcon.make( "module://icons/x16/alarm/alarmRecipient.png" );  
}
