/* Stand-in of the framework (stubs/): a table model of rows of cells added in order. */
package javax.baja.ui.table;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultTableModel
  extends TableModel
{
  public DefaultTableModel(String[] columnNames) { this.names = columnNames; }

  public int getRowCount() { return rows.size(); }
  public int getColumnCount() { return names.length; }
  public String getColumnName(int column) { return names[column]; }
  public Object getValueAt(int row, int column) { return rows.get(row)[column]; }

  public void addRow(Object[] cells) { rows.add(cells); }

  private final String[] names;
  private final List<Object[]> rows = new CopyOnWriteArrayList<>();
}
