/* Stand-in of the framework (stubs/): a filter of times from a dynamic time range, as a bql predicate. */
package com.tridium.bql.filter;

import com.tridium.bql.util.BDynamicTimeRange;

import javax.baja.sys.BAbsTime;

public class BAbsTimeFilter
{
  public void initFromDynamicTimeRange(BDynamicTimeRange range) { start = range.getStart(); }

  /** "field >= AbsTime '...'", or null for all time. */
  public String getPredicate(String field)
  {
    return start == null ? null : field + " >= AbsTime '" + start.encodeToString() + "'";
  }

  private BAbsTime start;
}
