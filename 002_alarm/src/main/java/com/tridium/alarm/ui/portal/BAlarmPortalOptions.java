/*
 * Loads the alarm portal's options from a properties file into memory and writes them back.
 * getDefault keeps one instance and builds a new one whenever the path named by the
 * alarm.portal.options property differs from the kept instance's path. The constructor turns the
 * console.N entries into the console list. The getters read a property with its default on every
 * call. save writes the console list back over the console.N keys, then stores every property to
 * the same path.
 */
package com.tridium.alarm.ui.portal;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.baja.gx.BPoint;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The alarm portal's options, kept in a properties file whose path is the
 * system property alarm.portal.options (default alarmPortal.options):
 * console.0, console.1, ... (each hostOrd|fox:port|station:|consoleOrd),
 * reconnectInterval (ms), alarmPopupEnabled, trayIconEnabled,
 * alarmPopupAlwaysOnTop, alarmPopupUncloseable and popupPosition (x,y).
 */
public class BAlarmPortalOptions
  extends BObject
{
  /**
   * The options of the file the setting names, read once.
   */
  public static synchronized BAlarmPortalOptions getDefault()
  {
    // The property is read on every call, so setting it to another file between calls makes the
    // next call load that file.
    Path path = Paths.get(System.getProperty("alarm.portal.options", "alarmPortal.options"));
    // While the path is unchanged the kept instance is returned with any changes it holds in
    // memory; a new path gives a freshly read instance and the old one is no longer returned.
    if (instance == null || !instance.path.equals(path)) instance = new BAlarmPortalOptions(path);
    return instance;
  }

  private BAlarmPortalOptions(Path path)
  {
    this.path = path;
    // A missing file leaves the properties empty, so every getter returns its default and the
    // console list is empty; a read failure is rethrown unchecked.
    if (Files.exists(path))
    {
      try (Reader in = Files.newBufferedReader(path)) { props.load(in); }
      catch (IOException e) { throw new UncheckedIOException(e); }
    }
    // Consoles are read from console.0 upward and stop at the first missing index, so with
    // console.0 and console.2 but no console.1 only console.0 is loaded; a malformed entry makes
    // BConsoleRecord.make throw and the constructor fails with it.
    for (int i = 0; props.getProperty("console." + i) != null; i++)
      consoles.records.add(BConsoleRecord.make(props.getProperty("console." + i)));
  }

  public BConsoleRecordList getConsoleList() { return consoles; }

  /**
   * The value is in milliseconds with a default of 30000; a value that isn't a long throws
   * NumberFormatException on each call.
   */
  public BRelTime getReconnectInterval() { return BRelTime.make(Long.parseLong(props.getProperty("reconnectInterval", "30000"))); }
  public boolean getAlarmPopupEnabled() { return flag("alarmPopupEnabled", true); }
  public boolean getTrayIconEnabled() { return flag("trayIconEnabled", true); }
  public boolean getAlarmPopupAlwaysOnTop() { return flag("alarmPopupAlwaysOnTop", false); }
  public boolean getAlarmPopupUncloseable() { return flag("alarmPopupUncloseable", false); }

  public BPoint getPopupPosition() { return (BPoint)BPoint.DEFAULT.decodeFromString(props.getProperty("popupPosition", "100,100")); }
  /**
   * This only changes memory; the position reaches the file when save runs.
   */
  public void setPopupPosition(BPoint p) { props.setProperty("popupPosition", p.toString()); }

  /**
   * Boolean.parseBoolean takes anything but a case-insensitive "true" as false, so a misspelt
   * value turns a default-true flag off.
   */
  private boolean flag(String key, boolean def) { return Boolean.parseBoolean(props.getProperty(key, String.valueOf(def))); }

  /**
   * Writes the options, with each console's port and scheme as last used.
   */
  public synchronized void save()
  {
    // Keys console.0 up to console.(size - 1) are overwritten from the records, which carry any
    // port or foxs choice changed through their setters.
    for (int i = 0; i < consoles.size(); i++) props.setProperty("console." + i, consoles.get(i).toString());
    // The whole file is rewritten; Properties.store escapes keys and values so the constructor
    // reads them back unchanged.
    try (Writer out = Files.newBufferedWriter(path)) { props.store(out, "alarm portal options"); }
    catch (IOException e) { throw new UncheckedIOException(e); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmPortalOptions.class);

  /**
   * Shared by getDefault and guarded by its class lock.
   */
  private static BAlarmPortalOptions instance;
  private final Path path;
  private final Properties props = new Properties();
  private final BConsoleRecordList consoles = new BConsoleRecordList();
}
