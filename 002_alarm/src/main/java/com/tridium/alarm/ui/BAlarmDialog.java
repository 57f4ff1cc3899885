/*
 * Holds the alarm portal popup's state: the ack counts, the last alarm, whether every station is
 * connected, and visibility. Each update stores its values and calls changed(). While the popup is
 * visible, changed() schedules one redisplay on a daemon thread 100 ms later. Changes within that
 * window only update fields, and content() builds the pane from the latest values. close() hides
 * the popup and tells the owner, which also receives the source hyperlink.
 */
package com.tridium.alarm.ui;

import com.tridium.alarm.ui.portal.BAlarmPortalOptions;
import com.tridium.alarm.ui.portal.BAlarmPortalTool;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.gx.BImage;
import javax.baja.gx.BPoint;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbShell;

/**
 * The alarm portal's popup: the acked and unacked counts, the last alarm
 * with a hyperlink to its source, and whether every station is connected.
 * The shell shows it again a moment after it changes.
 */
public class BAlarmDialog
  extends BWidget
{
  public BAlarmDialog(BAlarmPortalTool owner, String title, BImage icon, BAlarmRecord lastAlarm,
                      int acked, int unacked, boolean alwaysOnTop, boolean uncloseable)
  {
    this.owner = owner;
    this.title = title;
    this.lastAlarm = lastAlarm;
    this.acked = acked;
    this.unacked = unacked;
    // The popup position comes from the default portal options and stays fixed for this dialog's
    // life.
    bounds = BAlarmPortalOptions.getDefault().getPopupPosition();
    // An uncloseable dialog keeps its close command disabled.
    close.setEnabled(!uncloseable);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmDialog.class);

  public void open() { setVisible(true); }

  /**
   * Hides the popup and tells its owner.
   */
  public void close()
  {
    setVisible(false);
    owner.onAlarmDialogClosed(this);
  }

  public void setVisible(boolean visible)
  {
    // Only a change from hidden to shown triggers a redisplay, because changed() skips updates
    // made while hidden.
    boolean shown = !this.visible && visible;
    this.visible = visible;
    if (shown) changed();
  }

  public boolean isVisible() { return visible; }

  public void setFullyConnected(boolean fullyConnected)
  {
    this.fullyConnected = fullyConnected;
    changed();
  }

  public void updateAlarmCounts(int acked, int unacked, boolean srcInAlarm)
  {
    this.acked = acked;
    this.unacked = unacked;
    this.srcInAlarm = srcInAlarm;
    changed();
  }

  /**
   * A null record keeps the last one shown.
   */
  public void updateLastAlarm(BAlarmRecord rec)
  {
    if (rec != null) lastAlarm = rec;
    changed();
  }

  public BPoint getScreenBounds() { return bounds; }

  /**
   * Shows the popup once, a moment after the last of a run of changes.
   */
  private synchronized void changed()
  {
    // When hidden there is nothing to show. When pending, a redisplay is already scheduled and
    // will read the newest values.
    if (!visible || pending) return;
    pending = true;
    Thread t = new Thread(() ->
    {
      // For example, three updates within 100 ms produce one dialog that shows the counts from the
      // third update.
      try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      // pending is cleared before the content is read, so any later change schedules another
      // redisplay.
      synchronized (this) { pending = false; }
      if (visible) BWbShell.dialog(title, content(), null);
    }, "AlarmDialog");
    t.setDaemon(true);
    t.start();
  }

  /**
   * Synchronized with changed(), so the text is built from one consistent set of fields.
   */
  private synchronized BWidget content()
  {
    BGridPane pane = new BGridPane(1);
    pane.add(null, new BLabel(acked + " acked / " + unacked + " unacked" + (srcInAlarm ? ", sources in alarm" : "")));
    pane.add(null, new BLabel("last alarm: " + (lastAlarm == null ? "none" :
      lastAlarm.getTimestamp() + " " + lastAlarm.getSource() + " " + lastAlarm.getSourceState() + " " + lastAlarm.getAckState() + " " + lastAlarm.getAlarmClass())));
    pane.add(null, new BLabel(fullyConnected ? "connected to every station" : "not connected to every station"));
    // The source button is added only when there is a last alarm, because its command reads that
    // alarm.
    if (lastAlarm != null) pane.add(null, new BButton(source));
    pane.add(null, new BButton(close));
    return pane;
  }

  private final Command close = new Command(this, Sys.getModuleForClass(BAlarmDialog.class), "alarmDialog.close")
  {
    public CommandArtifact doInvoke()
    {
      close();
      return null;
    }
  };

  /** The hyperlink to the last alarm's source. */
  private final Command source = new Command(this, Sys.getModuleForClass(BAlarmDialog.class), "alarmDialog.source")
  {
    public CommandArtifact doInvoke()
    {
      // Passes the first element of the last alarm's source to the owner.
      owner.onAlarmDialogHyperlink(BAlarmDialog.this, lastAlarm.getSource().get(0));
      return null;
    }
  };

  private final BAlarmPortalTool owner;
  private final String title;
  private final BPoint bounds;
  private BAlarmRecord lastAlarm;
  private int acked, unacked;
  private boolean srcInAlarm, fullyConnected, visible, pending;
}
