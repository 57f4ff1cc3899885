/* Stand-in of the framework (stubs/): the rows and columns a table shows, and their selection. */
package javax.baja.ui.table;

public abstract class TableModel
{
  public abstract int getRowCount();
  public abstract int getColumnCount();
  public abstract String getColumnName(int column);
  public abstract Object getValueAt(int row, int column);

  public TableSelection getSelection() { return selection; }

  private final TableSelection selection = new TableSelection();
}
