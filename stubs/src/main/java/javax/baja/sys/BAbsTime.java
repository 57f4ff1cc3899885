/* Stand-in of the framework (stubs/): a point in time in milliseconds; 0 is the null time. */
package javax.baja.sys;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public final class BAbsTime
  extends BSimple
{
  public static final BAbsTime NULL = new BAbsTime(0);
  public static final BAbsTime DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  public static BAbsTime make(long millis) { return millis == 0 ? NULL : new BAbsTime(millis); }

  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  public boolean isNull() { return millis == 0; }
  public boolean isBefore(BAbsTime t) { return millis < t.millis; }

  /** The local day of the week, 0 for Sunday. */
  public int getWeekday() { return local().getDayOfWeek().getValue() % 7; }

  /** The local time of day in milliseconds. */
  public long getTimeOfDayMillis() { return local().toLocalTime().toNanoOfDay() / 1000000L; }

  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }
  public String toString() { return isNull() ? "null" : local().format(FORMAT); }
  public String encodeToString() { return isNull() ? "null" : Instant.ofEpochMilli(millis).toString(); }
  public BObject decodeFromString(String s) { return s.equals("null") ? NULL : make(Instant.parse(s).toEpochMilli()); }

  private ZonedDateTime local() { return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()); }

  private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss z");
  private final long millis;
}
