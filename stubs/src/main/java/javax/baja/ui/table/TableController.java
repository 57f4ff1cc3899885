/* Stand-in of the framework (stubs/): handles a table's input; a mouse release is a release on the selected row's cell. */
package javax.baja.ui.table;

import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;

public class TableController
{
  public void keyReleased(BKeyEvent event) {}

  public void mouseReleased(BMouseEvent event)
  {
    int row = table.getSelection().getRow();
    // The column is always 0 in this stub; the framework passes the cell under the pointer.
    if (row != -1) cellReleased(event, row, 0);
  }

  protected void cellReleased(BMouseEvent event, int row, int column) {}

  public BTable getTable() { return table; }

  BTable table;
}
