/* Stand-in of the framework (stubs/): horizontal alignment. */
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BHalign
  extends BFrozenEnum
{
  /**
   * Only left and fill exist in this stub; the framework's enum also has center and right.
   */
  public static final BHalign left = new BHalign(0, "left");
  public static final BHalign fill = new BHalign(1, "fill");

  private BHalign(int ordinal, String tag) { super(ordinal, tag); }
}
