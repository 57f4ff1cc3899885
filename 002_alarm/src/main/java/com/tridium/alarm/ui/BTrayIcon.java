package com.tridium.alarm.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbShell;

/**
 * The system tray icon of the alarm portal. Its native library can't be had
 * here, so the icon's state, its colour and tooltip, is shown as one line of
 * the text shell's output whenever it changes while shown, and the shell's
 * "tray click" and "tray double" stand for the mouse.
 */
public class BTrayIcon
  extends BObject
{
  /**
   * These constants index COLOURS, so their order must match it; a value outside 0 to 4 makes
   * updateTrayIcon throw ArrayIndexOutOfBoundsException.
   */
  public static final int YELLOW_ICON = 0;
  public static final int GRAY_ICON = 1;
  public static final int RED_ICON = 2;
  public static final int GREEN_ICON = 3;
  public static final int WHITE_ICON = 4;

  /**
   * The handle of an icon image of the native library: here, the icon itself.
   */
  public static int loadImage(String libName, int icon)
  {
    return icon;
  }

  public synchronized void updateTrayIcon(int image, String tooltip)
  {
    String s = "tray: " + COLOURS[image] + " - " + tooltip;
    // A line is printed only when the text changes and only while showing. The state is still kept
    // while hidden, so show can print it.
    if (showing && !s.equals(state)) BWbShell.status(s);
    state = s;
  }

  public boolean isShowing() { return showing; }

  public synchronized void show()
  {
    showing = true;
    // Only the icon shown last receives clicks. hide clears this only if no other icon has been
    // shown since.
    shown = this;
    if (state != null) BWbShell.status(state);
  }

  public synchronized void hide()
  {
    showing = false;
    if (shown == this) shown = null;
    BWbShell.status("tray: hidden");
  }

  public void addTrayIconListener(TrayIconListener l) { listeners.add(l); }
  public void removeTrayIconListener(TrayIconListener l) { listeners.remove(l); }

  /**
   * Hands a click, or a double click, to the listeners of the icon that shows.
   */
  public static void click(boolean twice)
  {
    // Read once, because hide on another thread may clear the field between the check and the
    // loop.
    BTrayIcon icon = shown;
    if (icon == null) return;
    // The list is copy-on-write, so a listener may remove itself during this loop without breaking
    // it.
    for (TrayIconListener l : icon.listeners)
    {
      if (twice) l.onTrayIconDoubleClicked(icon);
      else l.onTrayIconClicked(icon);
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTrayIcon.class);

  private static volatile BTrayIcon shown;
  private static final String[] COLOURS = { "yellow", "gray", "red", "green", "white" };
  private final List<TrayIconListener> listeners = new CopyOnWriteArrayList<>();
  private boolean showing;
  private String state;
}
