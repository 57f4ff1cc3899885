/* Stand-in of the framework (stubs/): a duration in milliseconds. */
package javax.baja.sys;

public final class BRelTime
  extends BSimple
{
  public static final long MILLIS_PER_MINUTE = 60000L;

  public static BRelTime make(long millis) { return new BRelTime(millis); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  public String toString() { return millis + "ms"; }
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s.replace("ms", "").trim())); }

  private final long millis;
}
