/* Stand-in of the framework (stubs/): widgets in rows of a given number of columns. */
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane
  extends BWidget
{
  public BGridPane(int columns) { this.columns = columns; }

  public int getColumnCount() { return columns; }

  // alignment has no meaning in the text shell
  public void setColumnAlign(BHalign halign) {}
  public void setHalign(BHalign halign) {}
  public void setValign(BValign valign) {}

  private final int columns;
}
