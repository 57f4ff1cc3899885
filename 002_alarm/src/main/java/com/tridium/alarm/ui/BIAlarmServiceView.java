package com.tridium.alarm.ui;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;

/**
 * A view that can find the alarm service responsible for a record.
 */
public interface BIAlarmServiceView
{
  /**
   * The alarm service of the record's station, or null when none is found.
   */
  BAlarmService getAlarmService(BAlarmRecord record);
}
