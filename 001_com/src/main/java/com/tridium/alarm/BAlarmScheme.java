/*
 * Resolves every "alarm:" ord to the alarm database of the station's alarm service; base and body
 * are ignored, so all bodies give the same database.
 */
package com.tridium.alarm;

import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrdScheme;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The "alarm:" ord scheme: the alarm database of the base's station.
 */
public class BAlarmScheme
  extends BOrdScheme
{
  public String getId() { return "alarm"; }

  public BObject resolve(BObject base, String body)
  {
    return ((BAlarmService)Sys.getService(BAlarmService.TYPE)).getAlarmDb();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmScheme.class);
}
