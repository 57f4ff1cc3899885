/*
 * Edits the alarm instructions held under an alarm service. A points table lists one row per
 * alarm-source component and property that stores instructions. Above, a point list shows the
 * selected rows' instructions, and below it a master list holds the service's master instructions.
 * doLoadValue fills the master list and starts a background thread that runs a BQL query and adds
 * the table rows. Selecting rows makes the table controller copy their instructions into the point
 * list, where commands edit them and save writes them back to every selected row. The master list
 * reaches the service through doSaveValue, and command enablement is recomputed after each list
 * change or key or mouse release.
 */
package com.tridium.alarm.ui;

import java.util.Hashtable;

import javax.baja.alarm.BAlarmInstructions;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BAlarmSourceInfo;
import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.collection.BICollection;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListController;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.DefaultTableModel;
import javax.baja.ui.table.DynamicTableModel;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.util.BTitlePane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BFormat;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbComponentView;

/**
 * This class provides a manager for the alarm instructions of alarm
 * sources and for the master alarm instructions list.
 */
public class BAlarmInstructionsManager
    extends BWbComponentView
{
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BAlarmInstructionsManager()
  {
    // The commands are built before the buttons that wrap them. Every command except the two add
    // commands starts disabled until a selection or an edit enables it.
    addCmd = new CmdAddInstruction(this, lexicon.module,
                                                    "commands.addMsg");
    removeCmd = new CmdRemoveInstruction(this, lexicon.module,
                                                       "commands.removeMsg");
    removeCmd.setEnabled(false);
    editCmd = new CmdEditInstruction(this, lexicon.module,
                                                     "commands.editMsg");
    editCmd.setEnabled(false);
    moveUpCmd = new CmdMoveInstUp(this, lexicon.module,
                                                  "commands.moveUp");
    moveUpCmd.setEnabled(false);
    moveDownCmd = new CmdMoveInstDown(this, lexicon.module,
                                                      "commands.moveDown");
    moveDownCmd.setEnabled(false);
    // The save commands take their label from the bajaui lexicon, while the other commands use
    // this view's lexicon with the same key names.
    saveCmd = new CmdSaveInstructions(this, UiLexicon.bajaui.module,
                                                     "commands.save");
    saveCmd.setEnabled(false);
    addFromMasterCmd = new CmdAddInstFromMaster(this, lexicon.module,
                                                                "commands.addFromMaster");
    addFromMasterCmd.setEnabled(false);

    mAddCmd = new CmdAddMasterInst(this, lexicon.module,
                                                   "commands.addMsg");
    mRemoveCmd = new CmdRemoveMasterInst(this, lexicon.module,
                                                         "commands.removeMsg");
    mRemoveCmd.setEnabled(false);
    mEditCmd = new CmdEditMasterInst(this, lexicon.module,
                                                     "commands.editMsg");
    mEditCmd.setEnabled(false);
    mSaveCmd = new CmdSaveMasterInst(this, UiLexicon.bajaui.module,
                                                   "commands.save");
    mSaveCmd.setEnabled(false);

    // This split holds the point instructions pane as widget1 and the master instructions pane as
    // widget2.
    BSplitPane bt = new BSplitPane(BOrientation.vertical, 50);

    BEdgePane localPane = new BEdgePane();
    instructionList = new BList();
    instructionList.setController(new InstListController(this));

    BGridPane lsb = new BGridPane(1);
    lsb.setColumnAlign(BHalign.fill);
    lsb.setValign(BValign.top);
    lsb.add(null, new BButton(addCmd));
    lsb.add(null, new BButton(removeCmd));
    lsb.add(null, new BButton(editCmd));
    lsb.add(null, new BButton(saveCmd));
    // The empty label leaves a gap between the edit buttons and the two move buttons.
    lsb.add(null, new BLabel(""));
    lsb.add(null, new BButton(moveUpCmd));
    lsb.add(null, new BButton(moveDownCmd));

    localPane.setCenter(instructionList);
    localPane.setRight(lsb);
    BGridPane lbb = new BGridPane(1);
    lbb.add(null, new BButton(addFromMasterCmd));
    localPane.setBottom(lbb);
    bt.setWidget1(new BTitlePane("Point Instructions", localPane));

    BEdgePane bottomPane = new BEdgePane();
    masterList = new BList();
    masterList.setController(new MasterListController(this));

    BGridPane b2 = new BGridPane(1);
    b2.setColumnAlign(BHalign.fill);
    b2.setValign(BValign.top);
    b2.add(null, new BButton(mAddCmd));
    b2.add(null, new BButton(mRemoveCmd));
    b2.add(null, new BButton(mEditCmd));
    b2.add(null, new BButton(mSaveCmd));

    bottomPane.setCenter(masterList);
    bottomPane.setRight(b2);
    bt.setWidget2(new BTitlePane("Master Instructions List",
                                         bottomPane));

    // This controller is replaced on every load, because doLoadValue installs a fresh model and
    // controller.
    table = new BTable();
    table.setController(new Controller(this));
    // The points table is widget1 and the instruction split is widget2 of this outer split.
    BSplitPane tt = new BSplitPane(BOrientation.horizontal, 35);
    tt.setWidget1(new BTitlePane("Points", table));
    tt.setWidget2(bt);
    setContent(new BBorderPane(tt));
  }


////////////////////////////////////////////////////////////////
// doLoadValue
////////////////////////////////////////////////////////////////

  public void doLoadValue(BObject val, Context cx)
  {
System.out.println("start");
    // The value must be the alarm service, or the cast throws ClassCastException. cx is kept so
    // the model can localize its display names.
    alarmService = (BAlarmService)val;
    this.cx = cx;
    model = new Model(this);
    // The int array refers to model columns 0 and 1, Point and Condition. The Path column is
    // computed by Model.getValueAt.
    table.setModel(new DynamicTableModel(model, new int[] { 0, 1 }));
    // Controller reads rows through manager.model, which now refers to the model built above.
    table.setController(new Controller(this));

    // the master list is filled here, on the view's thread, replacing what an earlier load added
    masterList.removeAllItems();
    BAlarmInstructions master = alarmService.getMasterAlarmInstructions();
    // When the service has no master instructions, the master list stays empty.
    if (master != null)
      for (int i = 0; i < master.size(); i++)
        masterList.addItem(master.get(i));

    // load the alarm source points in the background, into the model of this load
    final Model m = model;
    new Thread()
          {
              public void run()
              {
                // Runs on a background thread, so the points table fills in after the view is
                // shown rather than blocking the load.
                // Entries of the returned array can be null, so each one is checked before the
                // cast.
                BObject[] alarmSources = queryPoints();
                for (int i = 0; i < alarmSources.length; i++)
                  if (alarmSources[i] != null)
                  {
                    BComponent comp = (BComponent)alarmSources[i];
                    // lease() is called so the component's properties can be read.
                    comp.lease();
                    Property[] props = comp.getPropertiesArray();
                    // One component can yield several rows. For example, a component with one
                    // BAlarmInstructions property and one BAlarmSourceInfo property gets two rows.
                    for (int j = 0; j < props.length; j++)
                      if (props[j].getType() == BAlarmInstructions.TYPE ||
                          comp.get(props[j]) instanceof BAlarmSourceInfo)
                        m.addRow(comp, props[j]);
                  }
              }
          }.start();

  }

  /**
   * The ord is built from the shell's active ord and a BQL query that selects the slotPath of
   * every IAlarmSource under the station root. getShell() must be a BWbShell for the cast to
   * succeed.
   */
  protected BObject[] queryPoints()
  {
    BOrd ord = BOrd.make(((BWbShell)getShell()).getActiveOrd(),
                                "station:|slot:/|bql:select slotPath from alarm:IAlarmSource");
    BITable tb = ((BICollection)ord.normalize().resolve().get()).toTable();
    // Column 0 is the only selected column, slotPath.
    Column pathCol = tb.getColumns().get(0);

    // The array has one entry per result row, and each slot path is resolved with the alarm
    // service as its base.
    BObject[] src = new BObject[tb.size()];
    for (int i = 0; i < tb.size(); i++)
      src[i] = BOrd.make(tb.getString(i, pathCol)).resolve(alarmService).get();
    return src;
  }

  /**
   * Only the master list is written here. Point instructions are written directly to the
   * components by CmdSaveInstructions. Each item's text becomes a BFormat in list order, so an
   * empty list gives empty master instructions.
   */
  public BObject doSaveValue(BObject val, Context cx)
  {
      BAlarmService as = (BAlarmService)val;
      BFormat[] formats = new BFormat[masterList.getItemCount()];
      for (int i = 0; i < masterList.getItemCount(); i++)
        formats[i] = BFormat.make(masterList.getItem(i).toString());
      as.setMasterAlarmInstructions(BAlarmInstructions.make(formats));
      return as;
  }

  /**
   * alarmService is set by doLoadValue and stays null until the first load.
   */
  protected BAlarmService alarmService;
  protected Context cx;
  /**
   * The model is rebuilt on every load and shared with Controller through this field.
   */
  protected Model model;
  protected BTable table;
  protected BList instructionList;
  protected BList masterList;
  Command mAddCmd;
  Command mRemoveCmd;
  Command mEditCmd;
  Command mSaveCmd;
  Command saveCmd;
  Command addFromMasterCmd;
  Command addCmd;
  Command removeCmd;
  Command moveUpCmd;
  Command moveDownCmd;
  Command editCmd;

  ////////////////////////////////////////////////////////////////
// AddInstructionCommand
////////////////////////////////////////////////////////////////

  static class CmdAddInstruction
    extends Command
  {
    CmdAddInstruction(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      // The prompt starts with an empty default and a width of 40. A null result means the dialog
      // was cancelled, and nothing changes.
      String text = BDialog.prompt(ins, getLabel(), "", 40);
      if (text != null)
      {
        // The new item is appended at the end of the list. It reaches the points only when save is
        // invoked.
        ins.instructionList.addItem(BFormat.make(text));
        ins.saveCmd.setEnabled(true);
        ins.removeCmd.setEnabled(true);
        // The move commands become useful only once the list holds at least two items.
        if (ins.instructionList.getItemCount() > 1)
        {
          ins.moveUpCmd.setEnabled(true);
          ins.moveDownCmd.setEnabled(true);
        }
      }
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
// RemoveInstructionCommand
////////////////////////////////////////////////////////////////

  static class CmdRemoveInstruction
    extends Command
  {
    CmdRemoveInstruction(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      // The selected item is removed, and the commands are then trimmed by the remaining count. At
      // 0 items remove and both moves are disabled, and at 1 item only the moves are disabled.
      ins.instructionList.removeItem(ins.instructionList.getSelectedItem());
      ins.saveCmd.setEnabled(true);
      if (ins.instructionList.getItemCount() == 0)
      {
        ins.removeCmd.setEnabled(false);
        ins.moveUpCmd.setEnabled(false);
        ins.moveDownCmd.setEnabled(false);
      } else if (ins.instructionList.getItemCount() == 1)
      {
        ins.moveUpCmd.setEnabled(false);
        ins.moveDownCmd.setEnabled(false);
      }
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
// AddInstFromMasterCommand
////////////////////////////////////////////////////////////////

  static class CmdAddInstFromMaster
    extends Command
  {
    CmdAddInstFromMaster(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      // The selected master item object itself is appended. This command is enabled by
      // MasterListController only while a master item is selected.
      ins.instructionList.addItem(ins.masterList.getSelectedItem());
      ins.saveCmd.setEnabled(true);
      ins.removeCmd.setEnabled(true);
      if (ins.instructionList.getItemCount() > 1)
      {
        ins.moveUpCmd.setEnabled(true);
        ins.moveDownCmd.setEnabled(true);
      }
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
// MoveInstCommand
////////////////////////////////////////////////////////////////

  static class CmdMoveInstUp
    extends Command
  {
    CmdMoveInstUp(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      int index = ins.instructionList.getSelectedIndex();
      // An index of 0 (already first) or -1 (nothing selected) leaves the list unchanged.
      if (index > 0)
      {
        // The list is reordered by copying every item out, swapping the two entries, clearing the
        // list and adding all items back. For example, [A,B,C] with index 2 selected becomes
        // [A,C,B].
        Object[] items = new Object[ins.instructionList.getItemCount()];
        for (int i = 0; i < items.length; i++)
          items[i] = ins.instructionList.getItem(i);
        Object val = items[index];
        items[index] = items[index - 1];
        items[index - 1] = val;
        ins.instructionList.removeAllItems();
        for (int i = 0; i < items.length; i++)
          ins.instructionList.addItem(items[i]);
        // The moved item is reselected so repeated clicks keep moving the same item.
        ins.instructionList.setSelectedItem(val);
      }
      // Save is enabled even when no move took place.
      ins.saveCmd.setEnabled(true);
      return null;
    }
  }

  static class CmdMoveInstDown
    extends Command
  {
    CmdMoveInstDown(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      int index = ins.instructionList.getSelectedIndex();
      // The move is skipped when nothing is selected or the selected item is last. For example,
      // [A,B,C] with index 0 selected becomes [B,A,C].
      if (index >= 0 && index + 1 < ins.instructionList.getItemCount())
      {
        Object[] items = new Object[ins.instructionList.getItemCount()];
        for (int i = 0; i < items.length; i++)
          items[i] = ins.instructionList.getItem(i);
        Object val = items[index];
        items[index] = items[index + 1];
        items[index + 1] = val;
        ins.instructionList.removeAllItems();
        for (int i = 0; i < items.length; i++)
          ins.instructionList.addItem(items[i]);
        // The moved item is reselected after the rebuild.
        ins.instructionList.setSelectedItem(val);
      }
      ins.saveCmd.setEnabled(true);
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
// SaveInstructionsCommand
////////////////////////////////////////////////////////////////

  static class CmdSaveInstructions
    extends Command
  {
    CmdSaveInstructions(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      // apply the edited list to every selected point
      BFormat[] formats = new BFormat[ins.instructionList.getItemCount()];
      // Each item's text is turned into a fresh BFormat, so items typed in by the user and items
      // copied from the master list are stored the same way.
      for (int i = 0; i < formats.length; i++)
        formats[i] = BFormat.make(ins.instructionList.getItem(i).toString());
      // The cast relies on the table's controller being the Controller installed by doLoadValue.
      Controller controller = (Controller)ins.table.getController();
      int[] rows = ins.table.getSelection().getRows();
      // Each selected row gets its own BAlarmInstructions made from the same formats. With no rows
      // selected, nothing is written but save is still disabled.
      for (int i = 0; i < rows.length; i++)
        controller.setInstructions(rows[i], BAlarmInstructions.make(formats));
      ins.saveCmd.setEnabled(false);
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
// AddMasterInstCommand
////////////////////////////////////////////////////////////////

  static class CmdAddMasterInst
    extends Command
  {
    CmdAddMasterInst(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      // A null result from the prompt means the dialog was cancelled, and the master list stays as
      // it was.
      String text = BDialog.prompt(ins, getLabel(), "", 40);
      if (text != null)
      {
        // The master item stays in the view until the master save or the view's save writes it to
        // the service.
        ins.masterList.addItem(BFormat.make(text));
        ins.mSaveCmd.setEnabled(true);
        ins.mEditCmd.setEnabled(true);
      }
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
// RemoveMasterInstCommand
////////////////////////////////////////////////////////////////

  static class CmdRemoveMasterInst
    extends Command
  {
    CmdRemoveMasterInst(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      // The selected master item is removed. Edit is turned off only when the list becomes empty.
      ins.masterList.removeItem(ins.masterList.getSelectedItem());
      ins.mSaveCmd.setEnabled(true);
      if (ins.masterList.getItemCount() == 0)
        ins.mEditCmd.setEnabled(false);
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
// EditMasterInstCommand
////////////////////////////////////////////////////////////////

  static class CmdEditMasterInst
    extends Command
  {
    CmdEditMasterInst(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      // With no selection the command does nothing.
      int index = ins.masterList.getSelectedIndex();
      if (index < 0)
        return null;
      String old = ins.masterList.getItem(index).toString();
      String text = BDialog.prompt(ins, getLabel(), old, 40);
      // Cancelling, or confirming the same text, leaves the list untouched and save unchanged.
      if (text != null && !text.equals(old))
      {
        // The edited entry is replaced by rebuilding the whole list from a copy, and the new item
        // is then reselected.
        Object[] items = new Object[ins.masterList.getItemCount()];
        for (int i = 0; i < items.length; i++)
          items[i] = ins.masterList.getItem(i);
        items[index] = BFormat.make(text);
        ins.masterList.removeAllItems();
        for (int i = 0; i < items.length; i++)
          ins.masterList.addItem(items[i]);
        ins.masterList.setSelectedItem(items[index]);
        ins.mSaveCmd.setEnabled(true);
      }
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
// SaveMasterInstCommand
////////////////////////////////////////////////////////////////

  static class CmdSaveMasterInst
    extends Command
  {
    CmdSaveMasterInst(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
      throws Exception
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      // The view's save is run, which writes the master list through doSaveValue. The master save
      // button then stays disabled until the next master edit.
      ins.save();
      ins.mSaveCmd.setEnabled(false);
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
// EditInstructionCommand
////////////////////////////////////////////////////////////////

  static class CmdEditInstruction
    extends Command
  {
    CmdEditInstruction(BWidget owner, BModule module, String key)
    {
      super(owner, module, key);
    }

    public CommandArtifact doInvoke()
    {
      BAlarmInstructionsManager ins = (BAlarmInstructionsManager)getOwner();
      // The point list is edited the same way as CmdEditMasterInst edits the master list. The
      // change reaches the points only through the save command.
      int index = ins.instructionList.getSelectedIndex();
      if (index < 0)
        return null;
      String old = ins.instructionList.getItem(index).toString();
      String text = BDialog.prompt(ins, getLabel(), old, 40);
      if (text != null && !text.equals(old))
      {
        Object[] items = new Object[ins.instructionList.getItemCount()];
        for (int i = 0; i < items.length; i++)
          items[i] = ins.instructionList.getItem(i);
        items[index] = BFormat.make(text);
        ins.instructionList.removeAllItems();
        for (int i = 0; i < items.length; i++)
          ins.instructionList.addItem(items[i]);
        ins.instructionList.setSelectedItem(items[index]);
        ins.saveCmd.setEnabled(true);
      }
      return null;
    }
  }

  /**
   * Refreshes the point instruction list from the table rows selected, and reads and writes
   * instructions for a row through the model's component and property.
   */
  protected static class Controller
    extends TableController
  {
    protected Controller(BAlarmInstructionsManager ins)
    {
      manager = ins;
      components = new Hashtable();
    }

////////////////////////////////////////////////////////////////
// Events
////////////////////////////////////////////////////////////////

    public void keyReleased(BKeyEvent event)
    {
      // super runs first so the table selection is updated before showInstructions reads it.
      super.keyReleased(event);
      showInstructions();
    }
    public void mouseReleased(BMouseEvent event)
    {
      super.mouseReleased(event);
      showInstructions();
    }

    protected void setInstructions(int index, BAlarmInstructions ins)
    {
      // The row index is into the model. The component and property come from the row that the
      // background load added.
      BComponent comp = manager.model.getComponent(index);
      comp.lease();
      Property prop = manager.model.getProperty(index);
      // Instructions are stored in one of two ways. A BAlarmInstructions property is replaced
      // whole, and otherwise the property holds a BAlarmSourceInfo whose instructions are set.
      if (prop.getType() == BAlarmInstructions.TYPE)
        comp.set(prop, ins);
      else
      {
        BAlarmSourceInfo info = (BAlarmSourceInfo)comp.get(manager.model.getProperty(index));
        info.lease();
        info.setAlarmInstructions(ins);
      }
    }

    protected BAlarmInstructions getInstructions(int index)
    {
      BComponent comp = manager.model.getComponent(index);
      comp.lease();
      Property prop = manager.model.getProperty(index);
      // This mirrors setInstructions, reading from the property directly or from the
      // BAlarmSourceInfo it holds.
      if (prop.getType() == BAlarmInstructions.TYPE)
        return (BAlarmInstructions)comp.get(prop);
      else
      {
        BAlarmSourceInfo info = (BAlarmSourceInfo)comp.get(manager.model.getProperty(index));
        info.lease();
        return info.getAlarmInstructions();
      }
    }


    protected void showInstructions()
    {
      TableSelection sel = getTable().getSelection();
      // Clearing the list selection lets enabledCommands below disable remove, edit and the moves.
      manager.instructionList.getSelection().deselectAll();
      if (sel.getRowCount() == 1)
      {
        // With exactly one row selected, the list shows that row's instructions item by item.
        BAlarmInstructions ins = getInstructions(sel.getRow());
        manager.instructionList.removeAllItems();
        for (int i = 0; i < ins.size(); i++)
          manager.instructionList.addItem(ins.get(i));
      } else if (sel.getRowCount() > 1)
      {
        // only show the instructions if all selected points share them
        manager.instructionList.removeAllItems();
        int[] rows = sel.getRows();
        BAlarmInstructions tempIns = null;
        boolean allEqual = true;
        for (int i = 0; i < rows.length; i++)
        {
          BAlarmInstructions ins = getInstructions(rows[i]);
          if (tempIns == null)
            tempIns = (BAlarmInstructions)ins.newCopy();
          else
          {
            // For example, rows holding [A,B] and [A,B] show A and B. Rows holding [A] and [B]
            // leave the list empty, so that no single list is shown for points that differ.
            if (!tempIns.equivalent(ins))
            {
              allEqual = false;
              break;
            }
          }
        }
        if (allEqual)
          for (int i = 0; i < tempIns.size(); i++)
            manager.instructionList.addItem(tempIns.get(i));
      } else
      {
        // With no row selected, the list and the command states are left as they were.
        return;
      }
      ((InstListController)manager.instructionList.getController()).enabledCommands();
      // Save is disabled because the list now matches what is stored.
      manager.saveCmd.setEnabled(false);
    }

    Hashtable components;

    private final BAlarmInstructionsManager manager;
  }

  /**
   * Each row stores the component in column 0, the property in column 1 and null in column 2.
   * getValueAt turns these into display text.
   */
  protected static class Model extends DefaultTableModel
  {
    public Model(BAlarmInstructionsManager ins)
    {
      super(new String[] {"Point", "Condition", "Path"});
      manager = ins;
      controllers= new Hashtable();
    }

    public BComponent getComponent(int row)
    {
      // super.getValueAt returns the stored object, not the display text that this class's
      // getValueAt returns.
      return (BComponent)super.getValueAt(row, 0);
    }

    public Property getProperty(int row)
    {
      return (Property)super.getValueAt(row, 1);
    }

    public Object getValueAt(int row, int col)
    {
      if (col == 2)
      {
        try
        {
          // The path is computed on each call, and any failure shows "???" in the cell.
          return getComponent(row).toPathString();
        } catch (Exception e)
        {
          e.printStackTrace();
          return "???";
        }
      } else if (col == 1)
      {
        // The property's default display name in the view's context names the condition column.
        return ((Property)super.getValueAt(row, col)).getDefaultDisplayName(manager.cx);
      } else if (col == 0)
      {
        BComponent comp = getComponent(row);
        comp.lease();
        String displayName = comp.getDisplayName(manager.cx);
        // An alarm extension shows its source-name format evaluated against itself. Any other
        // component uses its first BAlarmSourceInfo child's source-name format, and if it has none
        // it keeps its display name.
        if (comp instanceof BAlarmSourceExt)
          displayName = ((BAlarmSourceExt)comp).getSourceName().format(comp);
        else
        {
          BAlarmSourceInfo[] info = (BAlarmSourceInfo[])comp.getChildren(BAlarmSourceInfo.class);
          if (info.length > 0)
          {
            info[0].lease();
            displayName = info[0].getSourceName().format(info[0]);
          }
        }
        return displayName;
      }
      // Any column other than 0, 1 or 2 shows "???".
      return "???";
    }

    public void addRow(BComponent comp, Property prop)
    {
      // Column 2 is stored as null because getValueAt computes the path.
      this.addRow(new Object[] { comp, prop, null });
    }

    Hashtable controllers;

    private final BAlarmInstructionsManager manager;
  }

  ////////////////////////////////////////////////////////////////
// InstListController
////////////////////////////////////////////////////////////////

  static class InstListController
    extends ListController
  {
    InstListController(BAlarmInstructionsManager man) { manager = man; }

    public void keyReleased(BKeyEvent event)
    {
      super.keyReleased(event);
      enabledCommands();
    }

    public void mouseReleased(BMouseEvent event)
    {
      super.mouseReleased(event);
      enabledCommands();
    }

    protected void enabledCommands()
    {
      // Remove and edit need a selected item, and the move commands also need the list to hold at
      // least two items.
      if (manager.instructionList.getSelection().getItemCount() > 0)
      {
        manager.removeCmd.setEnabled(true);
        manager.editCmd.setEnabled(true);
        if (getList().getItemCount() > 1)
        {
          manager.moveUpCmd.setEnabled(true);
          manager.moveDownCmd.setEnabled(true);
        } else
        {
          manager.moveUpCmd.setEnabled(false);
          manager.moveDownCmd.setEnabled(false);
        }
      } else
      {
        manager.removeCmd.setEnabled(false);
        manager.moveUpCmd.setEnabled(false);
        manager.moveDownCmd.setEnabled(false);
        manager.editCmd.setEnabled(false);
      }
    }

    private final BAlarmInstructionsManager manager;
  }


  ////////////////////////////////////////////////////////////////
// MasterListController
////////////////////////////////////////////////////////////////

  static class MasterListController
    extends ListController
  {
    MasterListController(BAlarmInstructionsManager man) { manager = man; }

    public void keyReleased(BKeyEvent event)
    {
      super.keyReleased(event);
      enabledCommands();
    }

    public void mouseReleased(BMouseEvent event)
    {
      super.mouseReleased(event);
      enabledCommands();
    }

    protected void enabledCommands()
    {
        // Copying to the point list, removing and editing the master list are all enabled only
        // while a master item is selected.
        if (getList().getSelection().getItemCount() > 0)
        {
          manager.addFromMasterCmd.setEnabled(true);
          manager.mRemoveCmd.setEnabled(true);
          manager.mEditCmd.setEnabled(true);
        } else
        {
          manager.addFromMasterCmd.setEnabled(false);
          manager.mRemoveCmd.setEnabled(false);
          manager.mEditCmd.setEnabled(false);
        }
    }

    private final BAlarmInstructionsManager manager;

  }

  ////////////////////////////////////////////////////////////////
// Util
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  Hashtable instructions = new Hashtable();

////////////////////////////////////////////////////////////////
// Attribute
////////////////////////////////////////////////////////////////

  public static final Type TYPE      = Sys.loadType(BAlarmInstructionsManager.class);
  /**
   * The lexicon supplies the command labels looked up by the keys passed in the constructor.
   */
  public final static UiLexicon lexicon = new UiLexicon(BAlarmInstructionsManager.class);
}
