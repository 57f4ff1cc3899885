package com.tridium.alarm.ui;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.ui.table.TableModel;

/**
 * A table of alarm records, one column per column of a ConsoleColumns,
 * as they were when it was last told they changed.
 */
public class ConsoleTableModel
  extends TableModel
{
  public ConsoleTableModel(ConsoleColumns columns)
  {
    this.columns = columns;
    // The model registers first and then takes the first snapshot, so cols is never null.
    columns.addModel(this);
    columnsModified();
  }

  /**
   * Takes the columns as they are now.
   */
  public void columnsModified()
  {
    // The columns are copied into a new array and swapped in whole, so a reader sees either the
    // old columns or the new ones, never a half-filled array.
    ConsoleColumns.Column[] cols = new ConsoleColumns.Column[columns.getColumnCount()];
    for (int i = 0; i < cols.length; i++) cols[i] = columns.getColumn(i);
    this.cols = cols;
  }

  public void setRecords(BAlarmRecord[] records) { this.records = records; }
  public BAlarmRecord getRecord(int row) { return records[row]; }

  public int getRowCount() { return records.length; }
  public int getColumnCount() { return cols.length; }
  public String getColumnName(int column) { return cols[column].getName(); }
  public Object getValueAt(int row, int column) { return cols[column].getValue(records[row], columns.cx); }

  private final ConsoleColumns columns;
  private volatile ConsoleColumns.Column[] cols;
  /**
   * Starts empty, so a model with no records set has zero rows instead of throwing.
   */
  private volatile BAlarmRecord[] records = new BAlarmRecord[0];
}
