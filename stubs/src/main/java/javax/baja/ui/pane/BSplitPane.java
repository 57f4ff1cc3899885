/* Stand-in of the framework (stubs/): two widgets split by a divider; the text shell shows one after the other. */
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

public class BSplitPane
  extends BWidget
{
  /**
   * Both arguments are ignored in this stub; the framework's pane lays its widgets out by them.
   */
  public BSplitPane(BOrientation orientation, int dividerPercent) {}

  public void setWidget1(BWidget widget) { setChild("widget1", widget); }
  public void setWidget2(BWidget widget) { setChild("widget2", widget); }
}
