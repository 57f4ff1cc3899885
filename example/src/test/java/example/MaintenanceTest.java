/*
 * Runs the maintenance view against three highPriority alarms on T1, P2 and T3, raised in that
 * order before each test. Each test checks which records survive a clear command. The open helper
 * scripts the view and then lists the sources of the remaining records, read straight from the
 * alarm database.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.sys.BAbsTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MaintenanceTest
{
  final ByteArrayOutputStream buf = new ByteArrayOutputStream();
  final Main main = new Main(new PrintStream(buf, true));

  @BeforeEach
  void alarms() throws InterruptedException
  {
    main.start();
    for (String s : new String[] { "T1", "P2", "T3" })
    {
      main.exec("alarm highPriority station:|slot:/" + s + " offnormal");
      // The short sleep gives each record a distinct timestamp, so clearing by time can keep some
      // records and drop others.
      Thread.sleep(5);
    }
  }

  @AfterEach
  void stop() { main.station.stop(); }

  BAlarmRecord[] records()
  {
    // try-with-resources closes the connection once the records are read.
    try (AlarmDbConnection c = main.service.getAlarmDb().getDbConnection(null)) { return c.getRecords(); }
  }

  /** Opens the view as the example does, on these lines; gives the sources of the records left. */
  String open(String lines)
  {
    main.in = new BufferedReader(new StringReader(lines + "\nclose\n"));
    main.exec("open maintenance");
    // substring(15) drops the 15-character "station:|slot:/" prefix, leaving the point name.
    return Arrays.stream(records()).map(r -> r.getSource().toString().substring(15)).collect(Collectors.joining(" "));
  }

  @Test
  void listsRecordsReportsNoSelectionAndShowsDetails()
  {
    // With no row selected, Run reports that and deletes nothing; double on row 1 opens the
    // details of P2.
    assertEquals("T1 P2 T3", open("click Clear records before the selected one\nclick Run\ndouble 1\nok"));
    String out = buf.toString();
    assertTrue(out.contains("  2 | "));
    assertTrue(out.contains("No record is selected."));
    assertTrue(out.contains("-- Alarm Record --\nTimestamp"));
    assertTrue(out.contains("Source  station:|slot:/P2"));
    assertTrue(out.contains("* 1 | "));
  }

  @Test
  void clearBeforeSelectedKeepsTheSelectedAndNewer()
  {
    // Selecting row 1 (P2) keeps P2 and T3; the question names the timestamp of the first record
    // kept.
    assertEquals("P2 T3", open("click Clear records before the selected one\nselect 1\nclick Run\nyes"));
    assertTrue(buf.toString().contains("Clear the records before " + records()[0].getTimestamp() + "?"));
  }

  @Test
  void clearOldKeepsRecordsFromTheTypedDate()
  {
    BAbsTime now = BAbsTime.now(), cut = records()[1].getTimestamp();
    // Typing P2's timestamp keeps the records at or after it.
    assertEquals("P2 T3", open("type dateEditor " + cut.encodeToString() + "\nclick Run\nyes"));
    // The date editor starts five years before today.
    BAbsTime dflt = BAbsTime.make(now.getYear() - 5, now.getMonth(), now.getDay());
    assertTrue(buf.toString().contains("dateEditor: [" + dflt.encodeToString() + "]"));
  }

  @Test
  void clearAllAsksAndCancelKeepsAll()
  {
    // Answering no keeps all three records; yes deletes them all.
    assertEquals("T1 P2 T3", open("click Clear all records\nclick Run\nno"));
    assertEquals("", open("click Clear all records\nclick Run\nyes"));
  }
}
