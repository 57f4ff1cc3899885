/* Stand-in of the framework (stubs/): a button showing whether its toggle command is selected. */
package javax.baja.ui;

public class BRadioButton
  extends BButton
{
  public BRadioButton(ToggleCommand command) { super(command); }
}
