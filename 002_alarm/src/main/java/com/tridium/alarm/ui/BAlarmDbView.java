package com.tridium.alarm.ui;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAlarmDatabase;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbComponentView;

/**
 * BAlarmDbView shows the records of an alarm service's database in a table,
 * one column per ConsoleColumns column.
 */
public class BAlarmDbView
  extends BWbComponentView
  implements BIAlarmServiceView
{
  @Override public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmDbView.class);

  /**
   * Builds the table on the service's database; the table is the content.
   */
  @Override
  public void doLoadValue(BObject value, Context cx)
  {
    // The value must be a BAlarmService. Anything else fails the cast.
    service = (BAlarmService)value;
    alarmDb = service.getAlarmDb();
    ConsoleColumns columns = new ConsoleColumns();
    // The columns are initialized against this view before the model is built on them.
    columns.init(this, cx);
    model = new ConsoleTableModel(columns);
    table = new BTable();
    table.setModel(model);
    setContent(table);
  }

  /**
   * Lists every record of the database, oldest first.
   */
  public void query()
  {
    // try-with-resources closes the connection even if getRecords throws.
    try (AlarmDbConnection conn = alarmDb.getDbConnection(null))
    {
      model.setRecords(conn.getRecords());
    }
  }

  /**
   * Shows each property of the record in a dialog.
   */
  public void showDetailsDialog(BAlarmRecord record)
  {
    // Two columns: each property's display name, then its value.
    BGridPane details = new BGridPane(2);
    for (Property p : record.getPropertiesArray())
    {
      details.add(null, new BLabel(p.getDefaultDisplayName(null)));
      // String.valueOf shows a null value as "null" rather than throwing.
      details.add(null, new BLabel(String.valueOf(record.get(p))));
    }
    BDialog.open(this, Lexicon.make("alarm").getText("details.title"), details, BDialog.OK);
  }

  /**
   * The records here all come from the viewed service.
   */
  public BAlarmService getAlarmService(BAlarmRecord record)
  {
    // The record is ignored.
    return service;
  }

  protected BTable table;
  protected ConsoleTableModel model;
  protected BAlarmDatabase alarmDb;
  private BAlarmService service;
}
