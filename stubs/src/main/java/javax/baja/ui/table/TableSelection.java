/* Stand-in of the framework (stubs/): the selected row of a table model. */
package javax.baja.ui.table;

public class TableSelection
{
  /** The selected row, or -1. */
  public int getRow() { return row; }

  public void select(int row) { this.row = row; }

  public void deselectAll() { row = -1; }

  private volatile int row = -1;
}
