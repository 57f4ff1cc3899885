/* Stand-in of the framework (stubs/): a table of rows with named columns. */
package javax.baja.collection;

import java.util.List;

public interface BITable<T>
  extends BICollection<T>
{
  List<Column> getColumns();
  int size();
  String getString(int row, Column col);
}
