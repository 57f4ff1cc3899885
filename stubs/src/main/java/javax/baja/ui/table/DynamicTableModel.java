/* Stand-in of the framework (stubs/): some columns of another model, in the given order. */
package javax.baja.ui.table;

public class DynamicTableModel
  extends TableModel
{
  public DynamicTableModel(TableModel model, int[] columns)
  {
    this.model = model;
    this.columns = columns;
  }

  public int getRowCount() { return model.getRowCount(); }
  public int getColumnCount() { return columns.length; }
  public String getColumnName(int column) { return model.getColumnName(columns[column]); }
  public Object getValueAt(int row, int column) { return model.getValueAt(row, columns[column]); }

  private final TableModel model;
  private final int[] columns;
}
