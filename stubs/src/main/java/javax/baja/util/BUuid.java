/* Stand-in of the framework (stubs/): a unique id. */
package javax.baja.util;

import java.util.UUID;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BUuid
  extends BSimple
{
  public static final BUuid DEFAULT = new BUuid(new UUID(0, 0));

  public static BUuid make() { return new BUuid(UUID.randomUUID()); }

  private BUuid(UUID uuid) { this.uuid = uuid; }

  public boolean equals(Object o) { return o instanceof BUuid && ((BUuid)o).uuid.equals(uuid); }
  public int hashCode() { return uuid.hashCode(); }
  public String toString() { return uuid.toString(); }
  public BObject decodeFromString(String s) { return new BUuid(UUID.fromString(s.trim())); }

  private final UUID uuid;
}
