/* Stand-in of the framework (stubs/): an enum value by its tag. */
package javax.baja.sys;

public final class BDynamicEnum
  extends BSimple
{
  private BDynamicEnum(String tag) { this.tag = tag; }

  public String getTag() { return tag; }
  public String toString() { return tag; }
  public BObject decodeFromString(String s) { return new BDynamicEnum(s); }

  private final String tag;
}
