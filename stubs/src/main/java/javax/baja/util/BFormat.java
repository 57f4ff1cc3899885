/* Stand-in of the framework (stubs/): a text pattern whose %path% parts are read from a target's slots. */
package javax.baja.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;

public final class BFormat
  extends BSimple
{
  public static BFormat make(String pattern) { return new BFormat(pattern); }

  private BFormat(String pattern) { this.pattern = pattern; }

  /** The pattern with each %a.b% replaced by the value at that path below the target. */
  public String format(Object target)
  {
    String[] parts = pattern.split("%", -1);
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < parts.length; i++)
      s.append(i % 2 == 0 ? parts[i] : resolve(target, parts[i]));
    return s.toString();
  }

  public String getFormat() { return pattern; }
  public String toString() { return pattern; }

  private static Object resolve(Object o, String path)
  {
    for (String n : path.split("\\."))
      o = o instanceof BComplex ? ((BComplex)o).get(n) : o instanceof BFacets ? ((BFacets)o).get(n) : null;
    return o;
  }

  private final String pattern;
}
