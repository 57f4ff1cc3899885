/* Stand-in of the framework (stubs/): handles a list's input; the text shell releases the mouse after it selects items. */
package javax.baja.ui.list;

import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;

public class ListController
{
  public void keyReleased(BKeyEvent event) {}
  public void mouseReleased(BMouseEvent event) {}

  public BList getList() { return list; }

  BList list;
}
