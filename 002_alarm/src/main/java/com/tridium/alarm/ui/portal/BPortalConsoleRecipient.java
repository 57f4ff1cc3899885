package com.tridium.alarm.ui.portal;

import com.tridium.alarm.BConsoleRecipient;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The alarm portal's own console recipient: the alarms it accepts go to the tool.
 */
public class BPortalConsoleRecipient
  extends BConsoleRecipient
{
  public BPortalConsoleRecipient(BAlarmPortalTool tool)
  {
    this.tool = tool;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPortalConsoleRecipient.class);

  public void handleAlarm(BAlarmRecord alarm)
  {
    // Each alarm goes to the tool, which checks it against its recipients before counting it.
    tool.processAlarm(alarm);
  }

  private final BAlarmPortalTool tool;
}
