/* Stand-in of the framework (stubs/): a desktop widget; its child widgets are its dynamic properties, in order. */
package javax.baja.ui;

import javax.baja.sys.BComponent;

public class BWidget
  extends BComponent
{
  /** Puts the widget in the place of the child of that name. */
  protected void setChild(String name, BWidget widget)
  {
    if (get(name) != null) remove(name);
    add(name, widget);
  }
}
