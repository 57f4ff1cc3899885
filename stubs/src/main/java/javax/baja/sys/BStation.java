/* Stand-in of the framework (stubs/): the root of a station; the first one running serves Sys.getService. */
package javax.baja.sys;

public class BStation
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BStation.class);
  public Type getType() { return TYPE; }

  public void started()
  {
    if (Sys.station == null || !Sys.station.isRunning()) Sys.station = this;
  }

  /** The session a client reached this station through, or null. */
  public void setSession(BISession session) { this.session = session; }

  public void stopped()
  {
    if (Sys.station == this) Sys.station = null;
  }

  BISession session;
}
