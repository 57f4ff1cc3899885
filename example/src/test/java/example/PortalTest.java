/*
 * Starts the alarm portal against two console stations named in an options file. The first is on
 * fox port 1911; the second is on port 1999, where nothing serves until the test adds a fox
 * service. The test logs in with scripted credentials and waits on the output for the tray and
 * connection status. It then brings the second station up to check that the reconnect scan reaches
 * it and that new alarms reach the counts and the popup.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import com.tridium.alarm.BAlarmConsoleChannel;
import com.tridium.alarm.BConsoleRecipient;
import com.tridium.fox.sys.BFoxService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PortalTest
{
  @TempDir Path dir;

  static void await(ByteArrayOutputStream buf, String text) throws InterruptedException
  {
    // The portal writes from other threads, so this polls every 10 ms for up to 300 tries, about
    // three seconds; on failure the message is the whole output.
    for (int i = 0; i < 300 && !buf.toString().contains(text); i++) Thread.sleep(10);
    assertTrue(buf.toString().contains(text), buf.toString());
  }

  @Test
  void portalCountsTheUsersAlarmsAndFollowsNewOnes() throws Exception
  {
    Path options = Files.writeString(dir.resolve("portal.options"),
      "console.0=ip:localhost|fox:1911|station:|slot:/ConsoleRecipient\nconsole.1=ip:localhost|fox:1999|station:|slot:/Console2\nreconnectInterval=100\n");
    // The portal finds its options file through this system property.
    System.setProperty("alarm.portal.options", options.toString());
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    Main main = new Main(new PrintStream(buf, true));
    main.start();
    try
    {
      main.exec("alarm highPriority station:|slot:/T1 offnormal");
      main.exec("alarm escalating station:|slot:/P2 fault");
      // a wrong password is asked again
      main.in = new BufferedReader(new StringReader("operator\nwrong\noperator\noperator\nadmin\nadmin\n"));
      main.exec("open portal");
      assertTrue(buf.toString().contains("INVALID_CREDENTIALS"));
      // the operator reads highPriority only; port 1999 leaves the portal not fully connected
      await(buf, "tray: gray - Alarm Portal: 0 acked / 1 unacked alarms");
      await(buf, "not connected to every station");
      assertTrue(buf.toString().contains("error: Cannot connect to ip:localhost|fox:1999|station:|slot:/Console2"), buf.toString());

      // the reconnect scan connects a station that was down at the start
      main.station.add("Console2", new BConsoleRecipient());
      BFoxService fox = new BFoxService(1999);
      // Registering the alarmui channel gives the portal's connection on port 1999 a console
      // channel to talk to.
      fox.register("alarmui", BAlarmConsoleChannel::new);
      main.station.add("FoxService2", fox);
      await(buf, "\nconnected to every station");

      main.exec("alarm highPriority station:|slot:/T3 fault");
      await(buf, "0 acked / 2 unacked alarms");
      await(buf, "slot:/T3 fault unacked highPriority");

      main.exec("popup click Go To Source");
      await(buf, "hyperlink: station:|slot:/T3 (newTab)");
      main.exec("tray double");
      await(buf, "hyperlink: station:|slot:/\n");
      main.exec("popup click Close");
      main.exec("stop portal");
      // Stopping the portal writes the popup position back into the same options file.
      assertTrue(Files.readString(options).contains("popupPosition=100.0,100.0"));
    }
    finally
    {
      main.stop();
    }
  }
}
