/* Stand-in of the framework (stubs/): an ord to go to, and how. */
package javax.baja.ui;

import javax.baja.naming.BOrd;

public class HyperlinkInfo
{
  public HyperlinkInfo(BOrd ord, BHyperlinkMode mode)
  {
    this.ord = ord;
    this.mode = mode;
  }

  public String toString() { return ord + " (" + mode + ")"; }

  private final BOrd ord;
  private final BHyperlinkMode mode;
}
