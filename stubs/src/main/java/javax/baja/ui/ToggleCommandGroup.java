/* Stand-in of the framework (stubs/): toggle commands of which one is selected; the first one added is. */
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

public class ToggleCommandGroup<T extends ToggleCommand>
{
  public void add(T command)
  {
    command.group = this;
    members.add(command);
    if (members.size() == 1) command.setSelected(true);
  }

  /** Called when a member is selected. */
  public void selected(ToggleCommand command) {}

  void select(ToggleCommand command)
  {
    for (T m : members)
      if (m != command) m.selected = false;
    selected(command);
  }

  private final List<T> members = new ArrayList<>();
}
