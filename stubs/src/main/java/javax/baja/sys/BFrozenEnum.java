/* Stand-in of the framework (stubs/): an enum of fixed tags; each constant registers with its class. */
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BFrozenEnum
  extends BSimple
{
  protected BFrozenEnum(int ordinal, String tag)
  {
    this.ordinal = ordinal;
    this.tag = tag;
    range.computeIfAbsent(getClass(), c -> new ArrayList<>()).add(this);
  }

  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }

  public BObject decodeFromString(String s)
  {
    for (BFrozenEnum e : range.get(getClass()))
      if (e.tag.equals(s)) return e;
    throw new IllegalArgumentException("no tag " + s + " in " + getType());
  }

  private static final Map<Class<?>, List<BFrozenEnum>> range = new HashMap<>();
  private final int ordinal;
  private final String tag;
}
