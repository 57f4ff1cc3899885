/*
 * A field editor for a vector of strings that shows only an edit button inline. Pressing the
 * button opens an OK/Cancel dialog with a list and add, remove and edit buttons. doLoadValue
 * stores the vector, and doEditPressed copies its BString children into the list model. On OK,
 * doEditPressed rewrites the vector in place, and doSaveValue hands back that same vector.
 * doLoadValue must therefore run before the button is pressed, because the dialog reads the
 * vector.
 */
package com.tridium.alarm.ui;

import com.tridium.workbench.fieldeditors.BDialogFE;

import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.DefaultListModel;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.util.UiLexicon;

public class BStringListFE
    extends BDialogFE
{

  public Type getType()
  {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BStringListFE.class);


  public BStringListFE()
  {
    BFlowPane fp = new BFlowPane();
    fp.add(null, getEditButton());
    setContent(fp);
  }

  /**
   * Builds the dialog afresh on each press, so list and listModel are replaced every time; the
   * three commands reach them through the enclosing instance.
   */
  public void doEditPressed()
  {
    Command addCommand = new Command(this, lexicon.module,
      "commands.addMsg")
    {
      public CommandArtifact doInvoke()
      {

        String val = BDialog.prompt(BStringListFE.this,
                                    "Add",
                                    "",
                                    40);
        // A null prompt result is ignored, but an empty string is still added as a row.
        if (val != null) {
          listModel.addItem(val);
        }

        return null;
      }
    };
    Command removeCommand = new Command(this, lexicon.module,
      "commands.removeMsg")
    {
      public CommandArtifact doInvoke()
      {
        int num = list.getSelection().getItem();
        // A result of -1 means no row is selected, so the command does nothing.
        if (num > -1) {
          listModel.removeItem(num);
        }

        return null;
      }
    };
    Command editCommand = new Command(this, lexicon.module,
      "commands.editMsg")
    {
      public CommandArtifact doInvoke()
      {
        int num = list.getSelection().getItem();
        if (num > -1) {
          String s = listModel.getItem(num).toString();
          String val = BDialog.prompt(BStringListFE.this,
                                      "Edit",
                                      s,
                                      40);
          if (val != null) {
            // Replaces the row at the same index, so the edited string keeps its position.
            listModel.setItem(num, null, val);
          }
        }

        return null;
      }
    };
    BEdgePane ep = new BEdgePane();
    listModel = new DefaultListModel();
    list = new BList(listModel);
    // With single selection, the one index from getSelection is the whole choice for remove and
    // edit.
    list.setMultipleSelection(false);
    BGridPane gp = new BGridPane(1);
    gp.setValign(BValign.top);
    gp.setColumnAlign(BHalign.fill);
    gp.add(null, new BButton(addCommand));
    gp.add(null, new BButton(removeCommand));
    // An empty label acts as a spacer that separates the edit button from add and remove.
    gp.add(null, new BLabel(""));
    gp.add(null, new BButton(editCommand));
    ep.setCenter(list);
    ep.setRight(new BBorderPane(gp));

    // Only BString children are listed, and removeAll clears every child on OK, so children of
    // other types are dropped after a confirmed edit.
    BString[] children = (BString[])vector.getChildren(BString.class);
    for (int i = 0; i < children.length; i++)
    {
      listModel.addItem(children[i].toString());
    }


    int retVal = BDialog.open(this, "Edit", ep, BDialog.OK_CANCEL);
    // Only an OK result writes back; the vector is cleared and refilled in list order, so the saved
    // order is the order shown.
    if (retVal == BDialog.OK)
    {
      vector.removeAll();
      for (int i = 0; i < listModel.getItemCount(); i++)
      {
        vector.add(null,
                   BString.make(listModel.getItem(i).toString()));
      }
      // Marks the editor modified only after a confirmed write; Cancel leaves the vector and the
      // modified state untouched.
      setModified();
    }
  }

  public void doLoadValue(BObject value, Context cx)
  {
    vector = (BVector)value;
  }

  public BObject doSaveValue(BObject value, Context cx)
  {
    // Returns the vector that was edited in place and ignores the passed value.
    return vector;
  }

  BList list;
  DefaultListModel listModel;
  BVector vector;

  public static final UiLexicon lexicon = new UiLexicon(BStringListFE.class);
}
