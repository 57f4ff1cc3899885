/* Stand-in of the framework (stubs/): sorting of mixed values. */
package javax.baja.nre.util;

import java.util.Arrays;
import java.util.Comparator;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BInteger;

public final class SortUtil
{
  /** Times by time, ints by value, enums by ordinal, the rest by text ignoring case. */
  public static final Comparator<Object> ASCENDING = (a, b) ->
  {
    if (a instanceof BAbsTime && b instanceof BAbsTime) return Long.compare(((BAbsTime)a).getMillis(), ((BAbsTime)b).getMillis());
    if (a instanceof BInteger && b instanceof BInteger) return Integer.compare(((BInteger)a).getInt(), ((BInteger)b).getInt());
    if (a instanceof BFrozenEnum && b instanceof BFrozenEnum) return Integer.compare(((BFrozenEnum)a).getOrdinal(), ((BFrozenEnum)b).getOrdinal());
    return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
  };

  public static final Comparator<Object> DESCENDING = ASCENDING.reversed();

  /** Sorts the keys, and moves the values along with them. */
  public static <T> void sort(T[] keys, Object[] values, Comparator<? super T> c)
  {
    Integer[] order = new Integer[keys.length];
    for (int i = 0; i < order.length; i++) order[i] = i;
    Arrays.sort(order, (x, y) -> c.compare(keys[x], keys[y]));
    T[] k = keys.clone();
    Object[] v = values.clone();
    for (int i = 0; i < order.length; i++)
    {
      keys[i] = k[order[i]];
      values[i] = v[order[i]];
    }
  }
}
