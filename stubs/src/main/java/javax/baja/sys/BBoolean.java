/* Stand-in of the framework (stubs/): a boolean value. */
package javax.baja.sys;

public final class BBoolean
  extends BSimple
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  private BBoolean(boolean b) { this.b = b; }

  public boolean getBoolean() { return b; }
  public String toString() { return String.valueOf(b); }
  public BObject decodeFromString(String s) { return make(Boolean.parseBoolean(s)); }

  private final boolean b;
}
