/* Stand-in of the framework (stubs/): the root of the nav tree and its listeners; nothing here changes the tree, so no events are sent. */
package javax.baja.nav;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.sys.BObject;

public class BNavRoot
  extends BObject
{
  public static final BNavRoot INSTANCE = new BNavRoot();

  public void addNavListener(NavListener l) { listeners.add(l); }

  private final List<NavListener> listeners = new CopyOnWriteArrayList<>();
}
