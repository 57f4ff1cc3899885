/* Stand-in of the framework (stubs/): a time zone by its id. */
package javax.baja.timezone;

import java.time.ZoneId;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BTimeZone
  extends BSimple
{
  public static BTimeZone getLocal() { return new BTimeZone(ZoneId.systemDefault().getId()); }

  /** The instance that BFacets decodes time zones through. */
  private static final BTimeZone UTC = new BTimeZone("UTC");

  private BTimeZone(String id) { this.id = id; }

  public String toString() { return id; }
  public boolean equals(Object o) { return o instanceof BTimeZone && ((BTimeZone)o).id.equals(id); }
  public int hashCode() { return id.hashCode(); }
  public BObject decodeFromString(String s) { return new BTimeZone(s); }

  private final String id;
}
