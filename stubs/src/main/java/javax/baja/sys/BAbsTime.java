/* Stand-in of the framework (stubs/): a point in time in milliseconds; 0 is the null time. */
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDate;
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

  /** Local midnight of that day; the month runs 1 to 12, as getMonth gives it. */
  public static BAbsTime make(int year, int month, int day)
  {
    // days past the month's end run into the next month (29 February of a common year is 1 March)
    return make(LocalDate.of(year, month, 1).plusDays(day - 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  public int getYear() { return local().getYear(); }
  public int getMonth() { return local().getMonthValue(); }
  public int getDay() { return local().getDayOfMonth(); }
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
