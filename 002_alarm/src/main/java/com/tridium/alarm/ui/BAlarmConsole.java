package com.tridium.alarm.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.view.BWbComponentView;

/**
 * The workbench alarm console. Here it only owns the lexicon that names
 * alarm data columns (alarmData.key).
 */
public class BAlarmConsole
  extends BWbComponentView
{
  /**
   * Subclasses report this type unless they override getType.
   */
  @Override public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmConsole.class);
}
