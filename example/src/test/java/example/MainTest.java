/*
 * Routes alarms given on the command line through alarm classes and checks the records the service
 * stores. Each alarm command prints the new record's uuid, which the test reads back from the
 * output to look up the record in the alarm database.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BSourceState;
import javax.baja.util.BUuid;
import org.junit.jupiter.api.Test;

class MainTest
{
  @Test
  void routeAlarmThroughAlarmClasses()
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    Main main = new Main(new PrintStream(buf, true));
    main.start();
    try
    {
      main.exec("alarm highPriority station:|slot:/T1 offnormal msgText=hot");
      main.exec("alarm escalating station:|slot:/P2 fault escalated=level2");
      main.exec("alarm nosuch station:|slot:/P3 fault");
      String[] lines = buf.toString().split("\n");
      // An unknown class prints an error on its own line, the third.
      assertEquals("unknown alarm class: nosuch", lines[2].trim());
      // Returning T1 to normal by its uuid must set the record's normal time.
      main.exec("normal " + lines[0].trim());

      BAlarmRecord hot = main.service.getAlarmDb().getRecord((BUuid)BUuid.DEFAULT.decodeFromString(lines[0]));
      assertEquals(BSourceState.normal, hot.getSourceState());
      assertEquals(200, hot.getPriority());
      assertFalse(hot.getNormalTime().isNull());
      assertEquals("hot", hot.getAlarmData().gets("msgText", null));
      BAlarmRecord p2 = main.service.getAlarmDb().getRecord((BUuid)BUuid.DEFAULT.decodeFromString(lines[1]));
      assertEquals(110, p2.getPriority());
      assertEquals("escalating", p2.getAlarmClass());
      assertNotNull(p2.getAlarmData().get("TimeZone"));
      assertEquals("level2", p2.getAlarmData().gets("escalated", null));

      buf.reset();
      main.exec("records");
      String[] records = buf.toString().split("\n");
      assertEquals(3, records.length);
      // The third line of the listing is the remote copy of the first alarm, listed by its uuid.
      assertTrue(records[2].startsWith("remote: " + lines[0].trim()));
    }
    finally
    {
      main.stop();
    }
  }
}
