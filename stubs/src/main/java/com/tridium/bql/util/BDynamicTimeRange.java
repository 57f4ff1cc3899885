/* Stand-in of the framework (stubs/): a time range relative to now; the default is all time. */
package com.tridium.bql.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BDynamicTimeRange
  extends BSimple
{
  public static final BDynamicTimeRange DEFAULT = new BDynamicTimeRange("all");

  private BDynamicTimeRange(String tag) { this.tag = tag; }

  public boolean equals(Object o) { return o instanceof BDynamicTimeRange && ((BDynamicTimeRange)o).tag.equals(tag); }
  public int hashCode() { return tag.hashCode(); }
  public String toString() { return tag; }
  public BObject decodeFromString(String s) { return new BDynamicTimeRange(s); }

  private final String tag;
}
