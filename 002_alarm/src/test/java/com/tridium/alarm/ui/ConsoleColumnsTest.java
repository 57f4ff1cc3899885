/*
 * Tests ConsoleColumns through a ConsoleTableModel built on it, with one record of class hot,
 * source slot:/T1 and a msgText facet. After init, the columns are expected to follow the record's
 * properties and to fill %...% formats in the source name. Data columns reach the model only once
 * fireModified runs, and are found and removed by key. An alarm class display name is cached only
 * when an alarm service is found.
 */
package com.tridium.alarm.ui;

import static org.junit.jupiter.api.Assertions.*;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BString;
import org.junit.jupiter.api.Test;

class ConsoleColumnsTest
{
  final ConsoleColumns cc = new ConsoleColumns();
  /**
   * The model copies the columns when built and again when cc reports a change, so it lags behind
   * added data columns until then.
   */
  final ConsoleTableModel model = new ConsoleTableModel(cc);
  final BAlarmRecord rec = new BAlarmRecord();

  ConsoleColumnsTest()
  {
    rec.setSource((BOrdList)BOrdList.DEFAULT.decodeFromString("station:|slot:/T1"));
    rec.setAlarmClass("hot");
    rec.addAlarmFacet("msgText", BString.make("too hot"));
    model.setRecords(new BAlarmRecord[] { rec });
  }

  @Test
  void columnsShowRecordPropertiesInSlotOrder()
  {
    BAlarmService service = new BAlarmService();
    service.add("hot", new BAlarmClass());
    // Every record maps to this service, where class hot is defined, so its display name can be
    // looked up.
    cc.init(r -> service, null);
    rec.addAlarmFacet("sourceName", BString.make("%alarmClass% at %alarmData.msgText%"));
    assertEquals(rec.getPropertiesArray().length, model.getColumnCount());
    assertTrue(cc.getColumn(0) instanceof ConsoleColumns.TimeColumn);
    assertEquals("Timestamp", model.getColumnName(0));
    // In the slot order expected here, Source is at index 5 and the alarm class at index 6.
    assertEquals("Source", model.getColumnName(5));
    // %alarmClass% and %alarmData.msgText% in the sourceName facet are filled from the record,
    // giving hot and too hot.
    assertEquals("hot at too hot", model.getValueAt(0, 5));
    assertEquals("hot", model.getValueAt(0, 6));
    assertEquals(1, cc.alarmClassDisplayNames.size());
  }

  @Test
  void dataColumnsAreAddedFoundAndRemovedByKey()
  {
    int n = cc.getColumnCount();
    cc.addDataColumn(null, "msgText");
    cc.addDataColumn(null, "sourceOrd");
    cc.addDataColumn(null, "absent");
    // The three added columns are not yet in the model.
    assertEquals(n, model.getColumnCount());
    cc.fireModified();
    assertEquals(n + 3, model.getColumnCount());
    assertEquals("Msg Text", model.getColumnName(n));
    assertEquals("too hot", model.getValueAt(0, n));
    assertEquals(rec.getSource(), model.getValueAt(0, n + 1));
    // A key the record lacks shows as an empty string.
    assertEquals("", model.getValueAt(0, n + 2));
    assertEquals(n + 1, cc.dataColumnIndex("sourceOrd"));
    // The removed column's index is returned, -1 when the key is absent, and the columns after it
    // move down by one.
    assertEquals(n, cc.removeDataColumn("msgText"));
    assertEquals(-1, cc.removeDataColumn("msgText"));
    assertEquals(n, cc.dataColumnIndex("sourceOrd"));
  }

  @Test
  void displayNameIsNotCachedWhenNoServiceIsFound()
  {
    cc.init(r -> null, null);
    assertEquals("hot", model.getValueAt(0, 6));
    assertTrue(cc.alarmClassDisplayNames.isEmpty());
  }
}
