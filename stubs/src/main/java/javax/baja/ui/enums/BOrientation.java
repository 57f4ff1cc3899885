/* Stand-in of the framework (stubs/): horizontal or vertical. */
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BOrientation
  extends BFrozenEnum
{
  public static final BOrientation horizontal = new BOrientation(0, "horizontal");
  public static final BOrientation vertical = new BOrientation(1, "vertical");

  private BOrientation(int ordinal, String tag) { super(ordinal, tag); }
}
