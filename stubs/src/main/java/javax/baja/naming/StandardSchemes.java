/* Stand-in of the framework (stubs/): the station, slot, service, bql and ip ord schemes. */
package javax.baja.naming;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.fox.sys.broker.BFoxStationSpace;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

class StandardSchemes
  extends BOrdScheme
{
  StandardSchemes(String id) { this.id = id; }

  public String getId() { return id; }

  public BObject resolve(BObject base, String body)
  {
    switch (id)
    {
      case "station":
        if (base instanceof BFoxSession) return new BFoxStationSpace((BFoxSession)base);
        return Sys.stationOf(base) != null ? Sys.stationOf(base) : Sys.getStation();
      case "ip": return new BHost(body);
      case "slot": return slot(base, body);
      case "service": return Sys.getService(Sys.getType(body));
      default: return Bql.select(base, body);
    }
  }

  /** A path from the station root when it starts with '/', else from the base. */
  private static BObject slot(BObject base, String path)
  {
    BObject obj = path.startsWith("/") || !(base instanceof BComplex) ? BOrd.make("station:").resolve(base).get() : base;
    for (String name : path.split("/"))
    {
      if (name.isEmpty()) continue;
      BValue v = obj instanceof BComplex ? ((BComplex)obj).get(name) : null;
      if (v == null && obj instanceof BComplex) v = ((BComplex)obj).get(SlotPath.unescape(name));
      if (v == null) throw new UnresolvedException("slot:" + path);
      obj = v;
    }
    return obj;
  }

  static String slotPath(BComponent c)
  {
    return c.getOrdInSession().toString().substring("station:|".length());
  }

  private final String id;
}
