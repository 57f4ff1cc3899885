/* Stand-in of the framework (stubs/): a collection that an ord resolves to. */
package javax.baja.collection;

import javax.baja.sys.Cursor;

public interface BICollection<T>
{
  Cursor<T> cursor();
  BITable<T> toTable();
}
