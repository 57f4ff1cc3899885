/* Stand-in of the framework (stubs/): slot flag bits: 1 read-only, 4 hidden. */
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 1;
  public static final int HIDDEN = 4;

  public static boolean isReadonly(BComplex c, Slot s) { return (c.getFlags(s) & READONLY) != 0; }
  public static boolean isHidden(BComplex c, Slot s) { return (c.getFlags(s) & HIDDEN) != 0; }
}
