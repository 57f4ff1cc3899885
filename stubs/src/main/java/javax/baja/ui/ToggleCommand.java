/* Stand-in of the framework (stubs/): a command that is selected or not; in a group, one member at a time. */
package javax.baja.ui;

import javax.baja.sys.BModule;

public class ToggleCommand
  extends Command
{
  public ToggleCommand(BWidget owner, BModule module, String key) { super(owner, module, key); }

  public boolean isSelected() { return selected; }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
    if (selected && group != null) group.select(this);
  }

  /** A click selects a group member and flips a lone toggle. */
  public CommandArtifact doInvoke()
  {
    setSelected(group != null || !selected);
    return null;
  }

  volatile boolean selected;
  ToggleCommandGroup<?> group;
}
