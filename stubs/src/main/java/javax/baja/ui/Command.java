/* Stand-in of the framework (stubs/): a user command, labelled by key.label in its module's lexicon. */
package javax.baja.ui;

import javax.baja.sys.BModule;
import javax.baja.util.Lexicon;

public class Command
{
  public Command(BWidget owner, BModule module, String key)
  {
    this.owner = owner;
    label = Lexicon.make(module.getModuleName()).getText(key + ".label");
  }

  public BWidget getOwner() { return owner; }
  public String getLabel() { return label; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  /** Runs the command; a button runs it when clicked. */
  public CommandArtifact doInvoke()
    throws Exception
  {
    return null;
  }

  private final BWidget owner;
  private final String label;
  private boolean enabled = true;
}
