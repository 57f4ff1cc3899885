/* Stand-in of the framework (stubs/): a list of ords, encoded one per line. */
package javax.baja.naming;

import java.util.Arrays;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BOrdList
  extends BSimple
{
  public static final BOrdList DEFAULT = new BOrdList(new BOrd[0]);

  private BOrdList(BOrd[] ords) { this.ords = ords; }

  public int size() { return ords.length; }
  public BOrd get(int i) { return ords[i]; }

  public boolean equals(Object o) { return o instanceof BOrdList && Arrays.equals(((BOrdList)o).ords, ords); }
  public int hashCode() { return Arrays.hashCode(ords); }
  public String toString() { return encodeToString(); }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (BOrd o : ords) s.append(s.length() > 0 ? "\n" : "").append(o);
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    if (s.isEmpty()) return DEFAULT;
    return new BOrdList(Arrays.stream(s.split("\n")).map(BOrd::make).toArray(BOrd[]::new));
  }

  private final BOrd[] ords;
}
