/* Stand-in of the framework (stubs/): the columns of a table, in order; a class of its own, so a raw table's get(i) is a Column. */
package javax.baja.collection;

import java.util.ArrayList;

public class ColumnList
  extends ArrayList<Column>
{
}
