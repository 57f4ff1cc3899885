/* Stand-in of the framework (stubs/): widgets side by side. */
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BFlowPane
  extends BWidget
{
}
