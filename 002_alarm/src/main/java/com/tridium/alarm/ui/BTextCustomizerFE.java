/*
 * Edits a text customizer with two side-by-side sub-editors, one for its op enum and one for its
 * text's format pattern. Loading fills both sub-editors and sets each readonly from its own slot's
 * flags. Saving writes the op and a new BFormat built from the string back into the passed object
 * and returns that object.
 */
package com.tridium.alarm.ui;

import com.tridium.alarm.BTextCustomizer;
import com.tridium.alarm.BTextOp;
import com.tridium.workbench.fieldeditors.BFrozenEnumFE;
import com.tridium.workbench.fieldeditors.BStringFE;

import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.BFormat;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BTextCustomizerFE
  extends BWbFieldEditor
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextCustomizerFE.class);

  BFrozenEnumFE opFE = new BFrozenEnumFE();
  BStringFE formatFE = new BStringFE();

  protected void doSetReadonly(boolean readonly)
  {
    opFE.setReadonly(readonly);
    formatFE.setReadonly(readonly);
  }

  protected void doLoadValue(BObject bobject, Context cx)
  {
    BTextCustomizer txt = (BTextCustomizer)bobject;

    opFE.loadValue(txt.getOp(), cx);
    // Only the pattern string is edited; doSaveValue turns it back into a BFormat.
    formatFE.loadValue(BString.make(txt.getText().getFormat()), cx);

    BGridPane pane = new BGridPane(2);
    pane.add("c0", opFE);
    pane.add("c1", formatFE);
    // The grid is rebuilt and set as content on every load.
    setContent(pane);

    // Readonly is taken per slot, so one field can be locked while the other stays editable.
    opFE.setReadonly(Flags.isReadonly(txt, BTextCustomizer.op));
    formatFE.setReadonly(Flags.isReadonly(txt, BTextCustomizer.text));

    // Forwards actions and modifications from the sub-editors so this editor reports them as its
    // own; the links are made on the first load only.
    if (getLinks().length > 0) return;
    linkTo(opFE, BFrozenEnumFE.actionPerformed, actionPerformed);
    linkTo(formatFE, BStringFE.actionPerformed, actionPerformed);
    linkTo(opFE, BFrozenEnumFE.pluginModified, setModified);
    linkTo(formatFE, BStringFE.pluginModified, setModified);
  }

  protected BObject doSaveValue(BObject bobject, Context cx)
    throws Exception
  {
    BTextCustomizer txt = (BTextCustomizer)bobject;
    BTextOp op = (BTextOp)opFE.saveValue();
    BString format = (BString)formatFE.saveValue();

    // Mutates and returns the same customizer passed in rather than a new instance.
    txt.setOp(op);
    txt.setText(BFormat.make(format.toString()));
    return txt;
  }

}
