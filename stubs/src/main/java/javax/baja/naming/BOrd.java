/* Stand-in of the framework (stubs/): an ord, a chain of scheme:body parts joined by '|'. */
package javax.baja.naming;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BOrd
  extends BSimple
{
  public static final BOrd DEFAULT = new BOrd("");

  public static BOrd make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BOrd(s); }

  private BOrd(String s) { this.s = s; }

  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }
  public BObject decodeFromString(String s) { return make(s); }

  private final String s;
}
