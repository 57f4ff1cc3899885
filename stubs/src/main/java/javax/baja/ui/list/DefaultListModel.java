/* Stand-in of the framework (stubs/): the items of a list, in order, and their selection. */
package javax.baja.ui.list;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BIcon;

public class DefaultListModel
{
  public int getItemCount() { return items.size(); }
  public Object getItem(int index) { return items.get(index); }
  public void addItem(Object item) { items.add(item); }

  /** Replaces the item at the index; the text shell shows no icons. */
  public void setItem(int index, BIcon icon, Object item) { items.set(index, item); }

  public void removeItem(int index)
  {
    items.remove(index);
    selection.removed(index);
  }

  public void removeAllItems()
  {
    items.clear();
    selection.deselectAll();
  }

  public ListSelection getSelection() { return selection; }

  final List<Object> items = new ArrayList<>();
  private final ListSelection selection = new ListSelection();
}
