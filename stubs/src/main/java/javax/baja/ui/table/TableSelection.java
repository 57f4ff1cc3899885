/* Stand-in of the framework (stubs/): the selected rows of a table model. */
package javax.baja.ui.table;

import java.util.Arrays;

public class TableSelection
{
  /** The first selected row, or -1. */
  public int getRow() { return rows.length == 0 ? -1 : rows[0]; }

  public int[] getRows() { return rows.clone(); }
  public int getRowCount() { return rows.length; }
  public boolean isSelected(int row) { return Arrays.binarySearch(rows, row) >= 0; }

  /** Selects these rows alone. */
  public void select(int[] rows) { this.rows = Arrays.stream(rows).sorted().distinct().toArray(); }

  public void deselectAll() { rows = new int[0]; }

  private volatile int[] rows = new int[0];
}
