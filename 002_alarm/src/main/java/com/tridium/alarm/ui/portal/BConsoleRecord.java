package com.tridium.alarm.ui.portal;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One console the alarm portal connects to: the station's host, its fox
 * port, whether to use foxs, and the console recipient's ord in the station.
 * Written as hostOrd|fox:port|station:|consoleOrd (foxs: for foxs).
 */
public class BConsoleRecord
  extends BObject
{
  /**
   * Reads hostOrd|fox:port|station:|consoleOrd.
   */
  static BConsoleRecord make(String s)
  {
    // A limit of 4 keeps any further "|" inside consoleOrd instead of splitting it off.
    String[] p = s.trim().split("\\|", 4);
    // For example, "ip:h1|foxs:4911|station:|slot:/C" gives host ip:h1, foxs, port 4911 and
    // console slot:/C.
    if (p.length < 4 || !p[1].matches("foxs?:\\d+") || !p[2].equals("station:"))
      throw new IllegalArgumentException("not hostOrd|fox:port|station:|consoleOrd: " + s);
    BConsoleRecord r = new BConsoleRecord();
    r.hostOrd = BOrd.make(p[0]);
    r.useFoxs = p[1].startsWith("foxs");
    // \d+ allows digits beyond the int range, and then parseInt throws NumberFormatException.
    r.port = Integer.parseInt(p[1].substring(p[1].indexOf(':') + 1));
    r.consoleOrd = BOrd.make(p[3]);
    return r;
  }

  public String toString()
  {
    // Writes the same shape make reads, so a record survives save and load unchanged.
    return hostOrd + (useFoxs ? "|foxs:" : "|fox:") + port + "|station:|" + consoleOrd;
  }

  public BOrd getHostOrd() { return hostOrd; }
  public int getPort() { return port; }
  public void setPort(int port) { this.port = port; }
  public boolean getUseFoxs() { return useFoxs; }
  public void setUseFoxs(boolean useFoxs) { this.useFoxs = useFoxs; }
  public BOrd getConsoleOrd() { return consoleOrd; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConsoleRecord.class);

  private BOrd hostOrd;
  private int port;
  private boolean useFoxs;
  private BOrd consoleOrd;
}
