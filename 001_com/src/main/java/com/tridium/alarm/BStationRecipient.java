/*
 * Forwards alarms routed here to the remote station named by the remoteStation string. handleAlarm
 * finds that station in the NiagaraNetwork service and skips routing while the station's enabled
 * value is false. Otherwise it hands the record to the station's "alarms" child as a
 * BIRemoteAlarmRecipient. Every failure along the way is caught in handleAlarm, so routing here
 * never throws to the caller.
 */
package com.tridium.alarm;

import com.tridium.fox.sys.NiagaraNetwork;
import com.tridium.fox.sys.NiagaraStation;

import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.alarm.BIRemoteAlarmRecipient;
import javax.baja.log.Log;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Allows routing to a remote station.
 */
public class BStationRecipient extends BAlarmRecipient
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

  /**
  * Slot for the <code>remoteStation</code> property.
  * @see #getRemoteStation
  * @see #setRemoteStation
  */
  public static final Property remoteStation = newProperty(0, "",
    BFacets.make("fieldEditor",BString.make("alarm:RemoteStationFE") ) );

  /**
  * Get the remoteStation property.
  * @see #remoteStation
  */
  public String getRemoteStation() { return getString(remoteStation); }

  /**
  * Set the remoteStation property.
  * @see #remoteStation
  */
  public void setRemoteStation(String v) { setString(remoteStation, v, null); }

///////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * Get this object's type.
   */
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BStationRecipient.class);

  public static final Lexicon lex = Lexicon.make("baja");

  //////////////////////////////////////////////////////////////////////////
  // Constructor
  //////////////////////////////////////////////////////////////////////////

  public BStationRecipient()
  {
  }

  //////////////////////////////////////////////////////////////////////////
  // Methods
  //////////////////////////////////////////////////////////////////////////

  public void handleAlarm(BAlarmRecord alarm)
  {
    // Exceptions are dropped here; only a missing station leaves a trace, because getStation logs
    // an error before throwing.
    try
    {
      BIRemoteAlarmRecipient alarmDeviceExt  = getAlarmDeviceExt();

      // A null result means the station is disabled, so the alarm is not sent.
      if( alarmDeviceExt == null ) return;

      alarmDeviceExt.routeAlarm( alarm );
    }
    catch( Exception e )
    {
    }
  }

  private final NiagaraStation getStation()
    throws Exception
  {
    // The network is found by type name and cast to NiagaraNetwork; any failure here ends up in
    // handleAlarm's catch.
    NiagaraNetwork network = (NiagaraNetwork)Sys.getService(Sys.getType("niagaraDriver:NiagaraNetwork"));

    // The lookup uses the remoteStation property, which defaults to an empty string.
    NiagaraStation station = (NiagaraStation)network.getStation( getRemoteStation() );

    // An unknown station name is logged with this recipient's name and then thrown, which abandons
    // this one alarm.
    if( station == null )
    {
      log.error( getName() + ": Station '" + getRemoteStation() +
                 "' not Configured in the Database" );

      throw new Exception( "Station '" + getRemoteStation() +
                           "' not Configured in the Database" );
    }
    return station;
  }

  private final BIRemoteAlarmRecipient getAlarmDeviceExt()
    throws Exception
  {
    BComponent station = getStation();

    // Reads the station's "enabled" slot as a BBoolean; a slot of another type fails the cast and
    // is caught by handleAlarm.
    if( ((BBoolean)station.get("enabled")).getBoolean() == false )
    {
      return null;
    }
    // The station's "alarms" slot is cast to BIRemoteAlarmRecipient, which receives the routed
    // record.
    return (BIRemoteAlarmRecipient)station.get( "alarms" );
  }

  /**
   * Get icon.
   */
  public BIcon getIcon() { return icon; }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static final BIcon icon = BIcon.make(BIcon.std("device.png"),
    BIcon.std("badges/alarm.png"));

//////////////////////////////////////////////////////////////////////////
// Logging
//////////////////////////////////////////////////////////////////////////

  private final static Log log = Log.getLog("alarm");
}
