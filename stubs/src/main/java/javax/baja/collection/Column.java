/* Stand-in of the framework (stubs/): a column of a table. */
package javax.baja.collection;

public interface Column
{
  String getName();
}
