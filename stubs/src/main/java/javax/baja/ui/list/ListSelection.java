/* Stand-in of the framework (stubs/): the selected indices of a list model. */
package javax.baja.ui.list;

import java.util.TreeSet;

public class ListSelection
{
  /** The number of selected items. */
  public int getItemCount() { return items.size(); }

  /** The first selected index, or -1. */
  public int getItem() { return items.isEmpty() ? -1 : items.first(); }

  public boolean isSelected(int index) { return items.contains(index); }

  /** Selects these indices alone; a single selection list keeps the last. */
  public void select(int[] indices)
  {
    items.clear();
    for (int i : indices)
    {
      if (!multiple) items.clear();
      items.add(i);
    }
  }

  public void deselectAll() { items.clear(); }

  /** The item at the index was removed: those after it move up. */
  void removed(int index)
  {
    TreeSet<Integer> left = new TreeSet<>();
    for (int i : items)
      if (i != index) left.add(i > index ? i - 1 : i);
    items.clear();
    items.addAll(left);
  }

  boolean multiple = true;
  private final TreeSet<Integer> items = new TreeSet<>();
}
