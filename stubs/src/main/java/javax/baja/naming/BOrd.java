/* Stand-in of the framework (stubs/): an ord, a chain of scheme:body parts joined by '|'. */
package javax.baja.naming;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;

public final class BOrd
  extends BSimple
{
  public static final BOrd DEFAULT = new BOrd("");

  public static BOrd make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BOrd(s); }

  /** The ord relative to base: base|s. */
  public static BOrd make(BOrd base, String s) { return make(base.s.isEmpty() ? s : base.s + "|" + s); }

  private BOrd(String s) { this.s = s; }

  /** Ords here are already relative to their session. */
  public BOrd relativizeToSession() { return this; }

  public OrdTarget resolve() { return resolve(null); }

  /**
   * Resolves each scheme:body part in turn against what the part before it gave,
   * starting from the base, in the base's station. A '|' inside a quoted literal
   * does not split.
   */
  public OrdTarget resolve(BObject base)
  {
    BObject obj = base;
    Runnable exit = Sys.enter(base);
    try
    {
      for (String part : parts())
      {
        int colon = part.indexOf(':');
        if (colon < 0) throw new UnresolvedException(s);
        obj = BOrdScheme.lookup(part.substring(0, colon).trim()).resolve(obj, part.substring(colon + 1));
      }
    }
    finally
    {
      exit.run();
    }
    return new OrdTarget(obj);
  }

  /** The ord from its last station: part on, as that part starts again from the station. */
  public BOrd normalize()
  {
    String[] p = parts();
    int i = p.length - 1;
    while (i > 0 && !p[i].trim().startsWith("station:")) i--;
    return make(String.join("|", java.util.Arrays.copyOfRange(p, i, p.length)));
  }

  private String[] parts() { return s.split("\\|(?=(?:[^']*'[^']*')*[^']*$)"); }

  public Object get() { return resolve().get(); }
  public Object get(BObject base) { return resolve(base).get(); }

  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }
  public BObject decodeFromString(String s) { return make(s); }

  private final String s;
}
