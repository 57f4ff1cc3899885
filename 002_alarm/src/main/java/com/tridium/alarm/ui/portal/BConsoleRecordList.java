/*
 * Holds the portal's console records in the order of their console.N keys, read by index.
 */
package com.tridium.alarm.ui.portal;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The consoles the alarm portal connects to, in order.
 */
public class BConsoleRecordList
  extends BObject
{
  public int size() { return records.size(); }
  public BConsoleRecord get(int i) { return records.get(i); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConsoleRecordList.class);

  /**
   * Package-private so BAlarmPortalOptions can append while parsing; other callers only see size
   * and get.
   */
  final List<BConsoleRecord> records = new ArrayList<>();
}
