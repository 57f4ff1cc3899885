/* Stand-in of the framework (stubs/): a text field for a string. */
package com.tridium.workbench.fieldeditors;

import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BStringFE
  extends BWbFieldEditor.Text
{
}
