/* Stand-in of the framework (stubs/): a widget in the center with others at its edges. */
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BEdgePane
  extends BWidget
{
  public void setCenter(BWidget widget) { setChild("center", widget); }
  public void setRight(BWidget widget) { setChild("right", widget); }
  public void setBottom(BWidget widget) { setChild("bottom", widget); }
}
