/* Stand-in of the framework (stubs/): a user command, labelled by key.label in its module's lexicon. */
package javax.baja.ui;

import javax.baja.sys.BModule;
import javax.baja.util.Lexicon;

public class Command
{
  public Command(BWidget owner, BModule module, String key)
  {
    label = Lexicon.make(module.getModuleName()).getText(key + ".label");
  }

  public String getLabel() { return label; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  /** Runs the command; a button runs it when clicked. */
  public CommandArtifact doInvoke()
    throws Exception
  {
    return null;
  }

  private final String label;
  private boolean enabled = true;
}
