/* Stand-in of the framework (stubs/): a text field for a frozen enum, which takes one of the enum's tags. */
package com.tridium.workbench.fieldeditors;

import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BFrozenEnumFE
  extends BWbFieldEditor.Text
{
}
