/* Stand-in of the framework (stubs/): a table of rows with named columns. */
package javax.baja.collection;

public interface BITable<T>
  extends BICollection<T>
{
  ColumnList getColumns();
  int size();
  String getString(int row, Column col);
}
