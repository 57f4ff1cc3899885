/* Stand-in of the framework (stubs/): a web view; it writes its page and handles the events of its registered commands. */
package javax.baja.hx;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;

public abstract class BHxView
  extends BObject
{
  protected BHxView() {}

  /** Registers a command, so events with its id reach it. */
  public void registerEvent(Command cmd)
  {
    cmd.id = "e" + commands.size();
    commands.add(cmd);
  }

  Command getCommand(String id)
  {
    for (Command c : commands) if (c.getId().equals(id)) return c;
    return null;
  }

  public abstract void write(HxOp op) throws Exception;

  public void update(HxOp op) throws Exception {}

  private final List<Command> commands = new ArrayList<>();
}
