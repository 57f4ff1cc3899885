/* Stand-in of the framework (stubs/): a range of the time of day, encoded "HH:mm-HH:mm"; the default is the whole day. */
package javax.baja.util;

import java.time.LocalTime;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BTimeRange
  extends BSimple
{
  public BTimeRange() { this(0, DAY); }

  private BTimeRange(long start, long end)
  {
    this.start = start;
    this.end = end;
  }

  /** True if the time of day of t is in the range; a range whose end is before its start spans midnight. */
  public boolean includes(BAbsTime t)
  {
    long tod = t.getTimeOfDayMillis();
    if (start <= end) return start <= tod && tod < end;
    return tod >= start || tod < end;
  }

  public String toString() { return time(start) + "-" + time(end); }

  public BObject decodeFromString(String s)
  {
    String[] p = s.split("-");
    return new BTimeRange(millis(p[0]), millis(p[1]));
  }

  private static long millis(String hhmm) { return hhmm.trim().equals("24:00") ? DAY : LocalTime.parse(hhmm.trim()).toSecondOfDay() * 1000L; }
  private static String time(long ms) { return ms == DAY ? "24:00" : LocalTime.ofSecondOfDay(ms / 1000).toString(); }

  private static final long DAY = 24 * 3600 * 1000L;
  private final long start;
  private final long end;
}
