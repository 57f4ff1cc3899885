/* Stand-in of the framework (stubs/): a widget with a border; insets have no meaning in the text shell. */
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BBorderPane
  extends BWidget
{
  public BBorderPane(BWidget content) { add("content", content); }

  public BBorderPane(BWidget content, int top, int right, int bottom, int left) { this(content); }
}
