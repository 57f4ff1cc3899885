/* Stand-in of the framework (stubs/): a set of days of the week, encoded as "sun mon ..."; the default has all seven. */
package javax.baja.util;

import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BDaysOfWeekBits
  extends BSimple
{
  public static final BDaysOfWeekBits DEFAULT = new BDaysOfWeekBits(0x7f);

  private BDaysOfWeekBits(int bits) { this.bits = bits; }

  /** True if the weekday (0 for Sunday) is in the set. */
  public boolean includes(int weekday) { return (bits & (1 << weekday)) != 0; }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < 7; i++)
      if (includes(i)) s.append(s.length() > 0 ? " " : "").append(DAYS.get(i));
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    int b = 0;
    for (String d : s.trim().split("\\s+"))
      if (!d.isEmpty()) b |= 1 << DAYS.indexOf(d);
    return new BDaysOfWeekBits(b);
  }

  private static final List<String> DAYS = List.of("sun", "mon", "tue", "wed", "thu", "fri", "sat");
  private final int bits;
}
