/* Stand-in of the framework (stubs/): an editor of one field's value, which tells when it is modified; makeFor gives a text field for a simple. */
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Topic;
import javax.baja.workbench.BWbEditor;

public class BWbFieldEditor
  extends BWbEditor
{
  /**
   * Ignores the value and always gives a Text; the framework picks an editor by type.
   */
  public static BWbFieldEditor makeFor(BObject value) { return new Text(); }

  /** Fired on an action in the editor, such as Enter in a text field. */
  public static final Topic actionPerformed = newTopic(0, null);
  /** Fired when the editor is modified. */
  public static final Topic pluginModified = newTopic(0, null);
  /** Marks the editor modified. */
  public static final Action setModified = newAction(0, null);

  public boolean isModified() { return modified; }

  /** Marks the editor modified and fires pluginModified. */
  public void setModified()
  {
    modified = true;
    fire(pluginModified, null, null);
  }

  public void doSetModified() { setModified(); }

  private volatile boolean modified;

  /** A text field: it shows the value's string encoding and saves the typed text decoded. */
  public static class Text
    extends BWbFieldEditor
  {
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    protected void doLoadValue(BObject value, Context cx) { text = ((BSimple)value).encodeToString(); }
    protected BObject doSaveValue(BObject value, Context cx) { return ((BSimple)value).decodeFromString(text); }

    private volatile String text = "";
  }
}
