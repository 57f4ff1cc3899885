/* Stand-in of the framework (stubs/): the slot flags the module reads. */
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 1;

  /** True if the slot is read-only on that complex. */
  public static boolean isReadonly(BComplex c, Slot s) { return (c.getFlags(s) & READONLY) != 0; }
}
