/*
 * Delivers each routed alarm to every registered console channel and builds the BQL query that
 * picks the open alarms a user may see. Channels are reference-counted: registerAlarmChannel and
 * unregisterAlarmChannel share one lock over the count map and the channel array. A channel's
 * worker starts on its first registration and stops when its count drops to zero.
 * getInitialAlarmQuery chooses a user from the context, or falls back to an admin or super user,
 * then ORs together the subscribed alarm classes that user can read. getOpenAlarms resolves that
 * query against this component, and getOpenAlarmSources wraps the result.
 */
package com.tridium.alarm;

import com.tridium.bql.util.BDynamicTimeRange;

import java.util.HashMap;
import java.util.Map;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.collection.BICollection;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

/**
 * Provides a set of alarm channels through which alarms are routed
 * via alarm routing.
 */
public class BConsoleRecipient extends BAlarmRecipient
{

  ////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>transitions</code> property.
   * @see #getTransitions
   * @see #setTransitions
   */
  public static final Property transitions = newProperty(0,
    BAlarmTransitionBits.ALL, BFacets.make(new String[]{"showNormal"}, new BBoolean[]{BBoolean.FALSE}));

  public BAlarmTransitionBits getTransitions()
  {
    return (BAlarmTransitionBits)get(transitions);
  }

  public void setTransitions(BAlarmTransitionBits v)
  {
    set(transitions, v, null);
  }

  /**
   * Slot for the <code>routeAcks</code> property.
   * @see #getRouteAcks
   * @see #setRouteAcks
   */
  public static final Property routeAcks = newProperty(Flags.READONLY, true, null);

  /**
   * Get the routeAcks to flag.
   */
  public boolean getRouteAcks()
  {
    return getBoolean(routeAcks);
  }

  /**
   * Set the routeAcks to flag.
   */
  public void setRouteAcks(boolean v)
  {
    setBoolean(routeAcks, v, null);
  }

  public static final Property defaultTimeRange =
    newProperty(0, BDynamicTimeRange.DEFAULT, null);

  public BDynamicTimeRange getDefaultTimeRange()
  {
    return (BDynamicTimeRange)get(defaultTimeRange);
  }

  public void setDefaultTimeRange(BDynamicTimeRange range)
  {
    set(defaultTimeRange, range, null);
  }

///////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * Get this object's type.
   */
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BConsoleRecipient.class);

  public static final Log logger = Log.getLog("alarm");

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  public void handleAlarm(BAlarmRecord alarm)
  {
    logger.trace("BConsoleRecipient.handleAlarm: " + alarm.getSourceState());
    // Channels receive the alarm in array order, and each call has its own try, so an exception
    // from one channel, including a PermissionException, is dropped without stopping delivery to
    // the channels after it.
    for (int i = 0; i < channels.size(); i++)
      try { ((BAlarmConsoleChannel)channels.get(i)).newAlarm(this, alarm); }
      catch (PermissionException e) { }
      catch (Exception e) { }
  }

  public void registerAlarmChannel(BAlarmConsoleChannel channel)
  {
    // One lock guards both the count map and the channels array, so a channel's count and its
    // membership change together.
    synchronized (channelUsageCounts)
    {
      // A channel with no entry starts at 1, and each later registration adds one, so the second
      // call stores 2.
      Integer usageCount = (Integer)channelUsageCounts.get(channel);
      if (usageCount == null)
      {
        channelUsageCounts.put(channel, new Integer(1));
      }
      else
      {
        Integer newUsageCount = new Integer(usageCount.intValue() + 1);
        channelUsageCounts.put(channel, newUsageCount);
      }

      // Only the first registration adds the channel and starts its worker; later ones just raise
      // the count.
      if (!channels.contains(channel))
      {
        channels.add(channel);
        // If the worker fails to start, the trace is printed, but the channel stays in the array
        // and keeps its count.
        try { channel.startWorker(); } catch(Exception e) { e.printStackTrace(); }
      }
    }
  }

  public void unregisterAlarmChannel(BAlarmConsoleChannel channel)
  {
    try
    {
      synchronized (channelUsageCounts)
      {
        Integer usageCount = (Integer)channelUsageCounts.get(channel);

        // A channel that was never registered, or was already fully removed, is ignored, so extra
        // calls cannot push a count below zero.
        if (usageCount == null)
          return;

        Integer newUsageCount = new Integer(usageCount.intValue() - 1);

        // For example, after two registrations the first unregister stores 1 and the worker keeps
        // running; the second reaches 0, which drops the map entry and the array entry and stops
        // the worker.
        if (newUsageCount.intValue() == 0)
        {
          channelUsageCounts.remove(channel);
          channels.remove(channel);
          channel.stopWorker();
        }
        else
        {
          channelUsageCounts.put(channel, newUsageCount);
        }
      }
    }
    catch(Exception e) { e.printStackTrace(); }
  }

  public Cursor getOpenAlarmSources(Context context)
  {
    return new AlarmsToSourcesCursor(getOpenAlarms(context));
  }

  public Cursor getOpenAlarms(Context context)
  {
    // The query string becomes an ord resolved relative to this component, and the result is cast
    // to BICollection to get its cursor.
    return ((BICollection)BOrd.make(getInitialAlarmQuery(context)).resolve(this).get()).cursor();
  }

  public String getInitialAlarmQuery(Context context)
  {
    BUser user = null;

    // A null context, or one with no user, falls through to the fallback user lookup below.
    if (context != null)
    {
      user = context.getUser();
    }

    if (user == null)
    {
      BUserService userService = (BUserService) Sys.getService(BUserService.TYPE);

      user = userService.getAdmin();

      // A disabled admin is swapped for the first enabled super user among the user service's
      // children; if none exists, the disabled admin is still used.
      if (!user.getEnabled())
      {
        BUser[] users = (BUser[])userService.getChildren(BUser.class);

        for (int i = 0; i < users.length; i++)
        {
          if (users[i].getEnabled() && users[i].getPermissions().isSuperUser())
          {
            user = users[i];

            break;
          }
        }
      }
    }
    return getInitialAlarmQuery(user);
  }

  /**
   * Each subscribed class is included only if the user passes the operatorRead check. Example:
   * plain classes A (readable) and B (not), plus a readable escalation-level-1 class C, give
   * "...openAlarms where ((alarmClass = 'A') or (alarmClass = 'C' and (...)))".
   */
  public String getInitialAlarmQuery(BUser user)
  {
    BAlarmService as = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    String[] subs = getSubscribedAlarmClasses();
    StringBuffer buff = new StringBuffer("alarm:|bql:select * from openAlarms"),
      filter;
    int count = 0;
    StringBuffer alarmClassFilter = new StringBuffer();

    // Get subscribed alarm classes
    for (int i = 0; i < subs.length; i++)
    {
      try
      {
        String displayName = subs[i];

        // A failed check throws PermissionException, which is caught below, so the class adds
        // nothing and count is not raised.
        user.check(as.lookupAlarmClass(displayName), BPermissions.operatorRead);

        // The first readable plain class opens a parenthesis group, and the check after the loop
        // closes it only when count is above zero.
        if (count > 0)
        {
          alarmClassFilter.append(" or ");
        }
        else
        {
          alarmClassFilter.append("(");
        }

        count++;
        alarmClassFilter.append("alarmClass = '" + SlotPath.escape(displayName) + '\'');
      }
      catch (PermissionException e)
      {
        // Do nothing, just skip this alarm class, because they don't
        // have read screen perms.
      }
    }

    if (count > 0)
    {
      alarmClassFilter.append(")");
    }

    // Get subscribed alarm classes for escalation level 1
    subs = getSubscribedEscalatedAlarmClasses(1);

    for (int i = 0; i < subs.length; i++)
    {
      try
      {
        String displayName = subs[i];

        user.check(as.lookupAlarmClass(displayName), BPermissions.operatorRead);

        if (count > 0)
        {
          alarmClassFilter.append(" or ");
        }

        // A level-1 subscription matches alarms of this class whose escalated alarm data equals
        // LEVEL_3, LEVEL_2 or LEVEL_1. A leading " or " is added only when earlier terms exist.
        alarmClassFilter.append("(alarmClass = '" + SlotPath.escape(displayName) +
          "' and (alarmData." + BAlarmClass.ESCALATED + " != null and alarmData." +
          BAlarmClass.ESCALATED + " = '" + BAlarmClass.LEVEL_3 +
          "' or alarmData." + BAlarmClass.ESCALATED + " = '" + BAlarmClass.LEVEL_2 +
          "' or alarmData." + BAlarmClass.ESCALATED + " = '" + BAlarmClass.LEVEL_1 + "'))");

        count++;
      }
      catch (PermissionException e)
      {
        // Do nothing, just skip this escalated alarm class, because they don't
        // have read screen perms.
      }
    }

    // Get subscribed alarm classes for escalation level 2
    subs = getSubscribedEscalatedAlarmClasses(2);

    for (int i = 0; i < subs.length; i++)
    {
      try
      {
        String displayName = subs[i];

        user.check(as.lookupAlarmClass(displayName), BPermissions.operatorRead);

        if (count > 0)
        {
          alarmClassFilter.append(" or ");
        }

        // A level-2 subscription accepts only the LEVEL_3 and LEVEL_2 values of the escalated
        // data.
        alarmClassFilter.append("(alarmClass = '" + SlotPath.escape(displayName) +
          "' and (alarmData." + BAlarmClass.ESCALATED + " != null and alarmData." +
          BAlarmClass.ESCALATED + " = '" + BAlarmClass.LEVEL_3 +
          "' or alarmData." + BAlarmClass.ESCALATED + " = '" + BAlarmClass.LEVEL_2 + "'))");

        count++;
      }
      catch (PermissionException e)
      {
        // Do nothing, just skip this escalated alarm class, because they don't
        // have read screen perms.
      }
    }

    // Get subscribed alarm classes for escalation level 3
    subs = getSubscribedEscalatedAlarmClasses(3);

    for (int i = 0; i < subs.length; i++)
    {
      try
      {
        String displayName = subs[i];

        user.check(as.lookupAlarmClass(displayName), BPermissions.operatorRead);

        if (count > 0)
        {
          alarmClassFilter.append(" or ");
        }

        // A level-3 subscription accepts only the LEVEL_3 value.
        alarmClassFilter.append("(alarmClass = '" + SlotPath.escape(displayName) +
          "' and alarmData." + BAlarmClass.ESCALATED + " != null and alarmData." +
          BAlarmClass.ESCALATED + " = '" + BAlarmClass.LEVEL_3 + "')");

        count++;
      }
      catch (PermissionException e)
      {
        // Do nothing, just skip this escalated alarm class, because they don't
        // have read screen perms.
      }
    }

    // A non-empty filter is wrapped in one more pair of parentheses after " where (", so the OR
    // chain binds as a single condition.
    if (alarmClassFilter.length() > 0)
    {
      filter = new StringBuffer();

      buff.append(" where (");

      filter.append(alarmClassFilter.toString() + ')');

      // Now set the buff with the filter
      buff.append(filter.toString());
    }
    else
    {
      // With no readable class, the query compares alarmClass with the literal string null instead
      // of returning open alarms without any filter.
      filter = new StringBuffer().append("alarmClass = 'null'");

      buff.append(" where ").append(filter.toString());
    }

    return buff.toString();
  }

  /**
   * Get icon.
   */
  public BIcon getIcon() { return icon; }

  /**
   * Called from the constructor, so both collections exist before any registration or alarm
   * arrives.
   */
  private final void initChannels()
  {
    channels = new Array(BAlarmConsoleChannel.class);
    channelUsageCounts = new HashMap();
  }

  public BConsoleRecipient()
  {
    initChannels();
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  Array channels;  // Of BAlarmConsoleChannel
  /**
   * Maps each registered channel to its registration count; an entry exists exactly while the
   * channel is in channels.
   */
  private Map channelUsageCounts;  // Of Integer (mapped to the channels)

  private static final BIcon icon = BIcon.make(BIcon.std("computer.png"),
    BIcon.std("badges/alarm.png"));
}
