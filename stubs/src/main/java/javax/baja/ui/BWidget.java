/* Stand-in of the framework (stubs/): a desktop widget; its child widgets are its dynamic properties, in order. */
package javax.baja.ui;

import javax.baja.sys.BComponent;

public class BWidget
  extends BComponent
{
  /** The application: its top level windows. */
  public static Application getApplication() { return application; }

  public static class Application
  {
    public BWidgetShell[] getShells() { return shells.toArray(new BWidgetShell[0]); }

    public void addShell(BWidgetShell shell) { shells.add(shell); }

    public void removeShell(BWidgetShell shell) { shells.remove(shell); }

    private final java.util.List<BWidgetShell> shells = new java.util.concurrent.CopyOnWriteArrayList<>();
  }

  private static final Application application = new Application();

  /** Puts the widget in the place of the child of that name. */
  protected void setChild(String name, BWidget widget)
  {
    if (get(name) != null) remove(name);
    add(name, widget);
  }
}
