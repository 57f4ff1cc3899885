/* Stand-in of the framework (stubs/): a table of a model's rows; its selection is the model's. */
package javax.baja.ui.table;

import javax.baja.ui.BWidget;

public class BTable
  extends BWidget
{
  public BTable() { setController(new TableController()); }

  public TableModel getModel() { return model; }
  public void setModel(TableModel model) { this.model = model; }
  public TableSelection getSelection() { return model.getSelection(); }
  public TableController getController() { return controller; }

  public void setController(TableController controller)
  {
    this.controller = controller;
    controller.table = this;
  }

  private TableModel model;
  private TableController controller;
}
