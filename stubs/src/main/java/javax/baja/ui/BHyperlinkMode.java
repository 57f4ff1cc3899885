/* Stand-in of the framework (stubs/): where a hyperlink opens. */
package javax.baja.ui;

import javax.baja.sys.BFrozenEnum;

public final class BHyperlinkMode
  extends BFrozenEnum
{
  public static final BHyperlinkMode newTab = new BHyperlinkMode(1, "newTab");

  private BHyperlinkMode(int ordinal, String tag) { super(ordinal, tag); }
}
