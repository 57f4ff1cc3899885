/*
 * Builds a maintenance view for the alarm database and places it below the parent's alarm table.
 * It adds three grouped radio options, a date editor and a run button. Running first asks for
 * confirmation based on the selected option. A background thread then opens a database connection
 * and clears either all records or those older than a cutoff time, taken from the selected row or
 * the date editor, and re-queries the table. The option commands, date editor and table selection
 * are shared between the confirmation path and the thread, and the thread reads them again when it
 * runs.
 */
package com.tridium.alarm.ui;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.ToggleCommandGroup;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.TableController;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BAlarmDbMaintenance shows the alarm database records and lets the user
 * clear old, selected-and-older, or all records.
 *
 */
public class BAlarmDbMaintenance
  extends BAlarmDbView
{
  @Override public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmDbMaintenance.class);

  ///////////////////////////////////////////////////////////////////////////
  // Loading
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public void doLoadValue(BObject value, Context cx)
  {
    super.doLoadValue(value, cx);
    // Installs the controller that opens a record's details dialog on double-click.
    table.setController(new Controller());
    
    // Complete the layout and attach it
    BWidget alarmView = this.getContent();
    setContent(new BLabel(""));

    // Two columns: each row has a radio button on the left and either its extra control or a blank
    // label on the right, which keeps every radio button in the first column.
    BGridPane options = new BGridPane(2);
    options.setHalign(BHalign.left);
    options.setValign(BValign.top);
    
    OptionGroup<ToggleCommand> optionGroup = new OptionGroup<>();
    
    // Date row
    clearOldRecords = new ClearOldRecords();
    optionGroup.add(clearOldRecords);
    options.add("clearOld", new BRadioButton(clearOldRecords));

    dateEditor = BWbFieldEditor.makeFor(BAbsTime.DEFAULT);
    BAbsTime now = Clock.time();
    // The default cutoff is the same month and day five years before the current clock time.
    BAbsTime beforeTime = BAbsTime.make(now.getYear()-5, now.getMonth(), now.getDay());
    dateEditor.loadValue(beforeTime);
    BFlowPane datePane = new BFlowPane();
    datePane.add("before", new BLabel(lex.getText("before")));
    datePane.add("dateEditor", dateEditor);
    options.add("date", new BBorderPane(datePane, 0, 0, 0, 10));

    // Clear records before row
    clearRecordsBeforeSelected = new ClearRecordsBeforeSelected();
    optionGroup.add(clearRecordsBeforeSelected);
    options.add("clearBeforeSelected", new BRadioButton(clearRecordsBeforeSelected));
    options.add(null, new BLabel(""));

    // Clear all records row
    clearAllRecords = new ClearAllRecords();
    optionGroup.add(clearAllRecords);
    options.add("clearAll", new BRadioButton(clearAllRecords));
    options.add(null, new BLabel(""));

    // Run button row

    runMaintenance = new RunMaintenance();
    BButton runButton = new BButton(runMaintenance);
    
    BGridPane actions = new BGridPane(1);
    actions.add("run", runButton);

    BEdgePane maintenancePane = new BEdgePane();
    maintenancePane.setCenter(new BBorderPane(options));
    maintenancePane.setBottom(actions);

    BEdgePane pane = new BEdgePane();
    pane.setCenter(alarmView);
    pane.setBottom(maintenancePane);

    setContent(pane);

    // do an initial query
    query();
  }

  /**
   * Called from the run command; asks the user to confirm the chosen option before any clearing
   * work is started on a separate thread.
   */
  public void runMaintenance()
  {
    try
    {
      //Give users a chance to change their mind:
      if (clearAllRecords.isSelected())
      {
        String title = lex.getText("confirmClear.title");
        String msg = lex.getText("confirmClear");
        // Only a yes lets maintenance go on; any other answer returns before the maintenance
        // thread starts.
        if (BDialog.confirm(this, title, msg) != BDialog.YES) return;
      }
      else if (clearRecordsBeforeSelected.isSelected())
      {
        int row = table.getSelection().getRow();
        // A row of -1 means nothing is selected in the table, so there is no cutoff timestamp to
        // clear before.
        if (row==-1)
        {
          BDialog.error(BAlarmDbMaintenance.this,
                        lex.getText("confirmClear.title"),
                        lex.getText("alarm.noRecordSelected"));
          return;
        }
        else
        {
          // The selected record's timestamp becomes the cutoff shown in the confirmation message.
          BAbsTime before = model.getRecord(row).getTimestamp();
          String title = lex.getText("confirmClear.title");
          String msg = lex.getText("confirmClear.before", new Object[]{before.toString()});
          if (BDialog.confirm(this, title, msg) != BDialog.YES) return;
        }

      }
      else if (clearOldRecords.isSelected())
      {
        // The editor's current value is read back as the cutoff, so edits made after loading are
        // used.
        BAbsTime before = (BAbsTime)dateEditor.saveValue();
        String title = lex.getText("confirmClear.title");
        String msg = lex.getText("confirmClear.before", new Object[]{before.toString()});
        if (BDialog.confirm(this, title, msg) != BDialog.YES) return;
      }
      
      query();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return;
    }
    // The thread is started only when no branch above returned; cancelling a confirmation, having
    // no selected row or a failure while asking ends the call before this line, so nothing is cleared.
    new MaintenanceThread().start();
  }

  /**
   * Does the clearing off the calling thread; enterBusy and exitBusy bracket the work, and the
   * finally block makes sure busy state ends even when a clear or the query fails.
   */
  private class MaintenanceThread extends Thread
  {
    public void run()
    {
      enterBusy();
      try
      {
        //clear all records
        if (clearAllRecords.isSelected())
        {
          // Try-with-resources closes each connection once its clear call returns or throws.
          try (AlarmDbConnection conn = alarmDb.getDbConnection(null))
          {
            conn.clearAllRecords(null);
          }
        }
        else if (clearRecordsBeforeSelected.isSelected())
        {
          // The row and its timestamp are read again from the table when the thread runs, not
          // carried over from the confirmation step.
          int row = table.getSelection().getRow();
          BAbsTime before = model.getRecord(row).getTimestamp();
          try (AlarmDbConnection conn = alarmDb.getDbConnection(null))
          {
            conn.clearOldRecords(before, null);
          }
          //unselect row
          model.getSelection().deselectAll();
        }
        else if (clearOldRecords.isSelected())
        {
          BAbsTime before = (BAbsTime)dateEditor.saveValue();
          try (AlarmDbConnection conn = alarmDb.getDbConnection(null))
          {
            conn.clearOldRecords(before, null);
          }
        }
        //rerun query
        query();
      }
      catch(Exception e)
      {
        // A failure is only printed; the finally block still ends busy state.
        e.printStackTrace();
      }
      finally
      {
        exitBusy();
      }
    }
  }

  class Controller extends TableController
  {
    protected void cellReleased(BMouseEvent event, int row, int column)
    {
      super.cellReleased(event, row, column);
      // Selection handling stays with the superclass; only a double click additionally opens the
      // details dialog for that row.
      if (event.getClickCount() == 2)
      {
        showDetailsDialog(model.getRecord(row));
      }
    }
    
  }

  /**
   * When an option is picked, the date editor becomes editable only for the clear-old-records
   * option and read-only otherwise. The null check covers selection calls made before the editor
   * has been created in doLoadValue.
   */
  private class OptionGroup<T extends ToggleCommand> extends ToggleCommandGroup<T>
  {
    public void selected(ToggleCommand cmd)
    {
      if (dateEditor!=null)
        dateEditor.setReadonly(cmd!=clearOldRecords);
    }
  }
  
  /**
   * Supplies the dialog titles and messages from the alarm lexicon, including the formatted
   * message that takes the cutoff time as its argument.
   */
  private static Lexicon lex = Lexicon.make("alarm");

    /**
     * Each option command takes its label and settings from this module's lexicon under its
     * command key.
     */
    private class ClearAllRecords
    extends ToggleCommand
  {
    public ClearAllRecords()
        { super(BAlarmDbMaintenance.this, Sys.getModuleForClass(BAlarmDbMaintenance.class),"command.clearAllRecords");  }
  }

  private class ClearRecordsBeforeSelected
    extends ToggleCommand
  {
    public ClearRecordsBeforeSelected()
    { super(BAlarmDbMaintenance.this, Sys.getModuleForClass(BAlarmDbMaintenance.class),"command.clearRecordsBeforeSelected"); }
  }

  private class ClearOldRecords
    extends ToggleCommand
  {
    public ClearOldRecords()
    { super(BAlarmDbMaintenance.this, Sys.getModuleForClass(BAlarmDbMaintenance.class), "command.clearOldRecords"); }
  }

  private class RunMaintenance
    extends Command
  {
    public RunMaintenance()
    { super(BAlarmDbMaintenance.this, Sys.getModuleForClass(BAlarmDbMaintenance.class), "command.runMaintenance"); }

    /**
     * Delegates to runMaintenance and returns no artifact.
     */
    public CommandArtifact doInvoke()
    {
      runMaintenance();
      return null;
    }
  }

  /**
   * These are assigned in doLoadValue and are null until the value has been loaded.
   */
  private ToggleCommand clearRecordsBeforeSelected;
  private ToggleCommand clearAllRecords;
  private ToggleCommand clearOldRecords;
  private Command  runMaintenance;
  private BWbEditor dateEditor;
}
