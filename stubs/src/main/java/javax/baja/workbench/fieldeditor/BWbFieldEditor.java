/* Stand-in of the framework (stubs/): an editor of one field's value; makeFor gives a text field for a simple. */
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.workbench.BWbEditor;

public class BWbFieldEditor
  extends BWbEditor
{
  public static BWbFieldEditor makeFor(BObject value) { return new Text(); }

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
