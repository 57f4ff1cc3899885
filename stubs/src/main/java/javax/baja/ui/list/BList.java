/* Stand-in of the framework (stubs/): a list of items; its items and selection are its model's. */
package javax.baja.ui.list;

import javax.baja.ui.BWidget;

public class BList
  extends BWidget
{
  public BList() { this(new DefaultListModel()); }

  public BList(DefaultListModel model)
  {
    this.model = model;
    setController(new ListController());
  }

  public ListController getController() { return controller; }

  public void setController(ListController controller)
  {
    this.controller = controller;
    controller.list = this;
  }

  public int getItemCount() { return model.getItemCount(); }
  public Object getItem(int index) { return model.getItem(index); }
  public void addItem(Object item) { model.addItem(item); }
  public void removeAllItems() { model.removeAllItems(); }

  /** Removes the first item equal to this one, if any. */
  public void removeItem(Object item)
  {
    int i = model.items.indexOf(item);
    if (i >= 0) model.removeItem(i);
  }

  public ListSelection getSelection() { return model.getSelection(); }
  public void setMultipleSelection(boolean multiple) { getSelection().multiple = multiple; }

  /** The first selected index, or -1. */
  public int getSelectedIndex() { return getSelection().getItem(); }
  public Object getSelectedItem() { return getSelectedIndex() < 0 ? null : getItem(getSelectedIndex()); }

  /** Selects the first item equal to this one alone. */
  public void setSelectedItem(Object item) { getSelection().select(new int[] { model.items.indexOf(item) }); }

  private final DefaultListModel model;
  private ListController controller;
}
