/* Stand-in of the framework (stubs/): a field editor shown as an edit button that calls doEditPressed, which opens a dialog. */
package com.tridium.workbench.fieldeditors;

import javax.baja.ui.BButton;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BDialogFE
  extends BWbFieldEditor
{
  public BButton getEditButton() { return editButton; }

  public void doEditPressed() {}

  private final BButton editButton = new BButton(new Command(this, UiLexicon.bajaui.module, "commands.edit")
  {
    public CommandArtifact doInvoke()
    {
      doEditPressed();
      return null;
    }
  });
}
