/* Stand-in of the framework (stubs/): a widget that loads a value, edits it and saves it; its content widget shows it. */
package javax.baja.workbench;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;

public class BWbEditor
  extends BWidget
{
  public void loadValue(BObject value) { loadValue(value, null); }

  public void loadValue(BObject value, Context cx)
  {
    this.value = value;
    doLoadValue(value, cx);
  }

  public BObject saveValue()
    throws Exception
  {
    return value = doSaveValue(value, null);
  }

  /** Saves the value with doSaveValue. */
  public void save()
    throws Exception
  {
    saveValue();
  }

  /** The shell the editor is open in, or null. */
  public BWidget getShell() { return shell; }

  public boolean isReadonly() { return readonly; }

  public void setReadonly(boolean readonly)
  {
    this.readonly = readonly;
    doSetReadonly(readonly);
  }

  public BWidget getContent() { return (BWidget)get("content"); }
  public void setContent(BWidget content) { setChild("content", content); }

  protected void doSetReadonly(boolean readonly) {}

  protected void doLoadValue(BObject value, Context cx) {}

  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    return value;
  }

  BWbShell shell;
  private BObject value;
  private volatile boolean readonly;
}
