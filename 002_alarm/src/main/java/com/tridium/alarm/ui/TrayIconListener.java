package com.tridium.alarm.ui;

/**
 * Hears clicks on a tray icon.
 */
public interface TrayIconListener
{
  /**
   * Called once per click for each listener of the shown icon, through BTrayIcon.click.
   */
  public void onTrayIconClicked(BTrayIcon source);
  public void onTrayIconDoubleClicked(BTrayIcon source);
}
