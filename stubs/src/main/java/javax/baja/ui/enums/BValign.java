/* Stand-in of the framework (stubs/): vertical alignment. */
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BValign
  extends BFrozenEnum
{
  /**
   * Only top exists in this stub; the framework's enum also has center, bottom and fill.
   */
  public static final BValign top = new BValign(0, "top");

  private BValign(int ordinal, String tag) { super(ordinal, tag); }
}
