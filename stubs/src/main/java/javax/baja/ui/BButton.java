/* Stand-in of the framework (stubs/): a button that invokes its command when clicked. */
package javax.baja.ui;

public class BButton
  extends BWidget
{
  public BButton(Command command) { this.command = command; }

  public Command getCommand() { return command; }

  private final Command command;
}
