/* Stand-in of the framework (stubs/): a time range relative to now: all (the default), today, last24Hours, last7Days or last30Days. */
package com.tridium.bql.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BDynamicTimeRange
  extends BSimple
{
  public static final BDynamicTimeRange DEFAULT = new BDynamicTimeRange("all");

  private BDynamicTimeRange(String tag) { this.tag = tag; }

  /** The start of the range now, or null for all time. */
  public BAbsTime getStart()
  {
    if (tag.equals("today")) return BAbsTime.make(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    Long hours = LAST.get(tag);
    return hours == null ? null : BAbsTime.make(System.currentTimeMillis() - hours * 3600000L);
  }

  public boolean equals(Object o) { return o instanceof BDynamicTimeRange && ((BDynamicTimeRange)o).tag.equals(tag); }
  public int hashCode() { return tag.hashCode(); }
  public String toString() { return tag; }

  public BObject decodeFromString(String s)
  {
    if (!s.equals("all") && !s.equals("today") && !LAST.containsKey(s)) throw new IllegalArgumentException("time range " + s);
    return new BDynamicTimeRange(s);
  }

  private static final Map<String, Long> LAST = Map.of("last24Hours", 24L, "last7Days", 168L, "last30Days", 720L);
  private final String tag;
}
