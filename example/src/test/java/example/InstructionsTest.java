/*
 * Exercises the alarm instructions manager view opened through Main. The tests check what it
 * writes to each point's alarm extension, to a point's alarm source info and to the service's
 * master list. The open helper scripts input, splits the output at each view header and cuts each
 * piece down to the rows printed under list1, so a test can read the point list shown after every
 * command. Each test gets its own Main, started before it and stopped after it.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import com.tridium.alarm.ui.BAlarmInstructionsManager;
import javax.baja.alarm.BAlarmInstructions;
import javax.baja.alarm.BAlarmSourceInfo;
import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.sys.BComponent;
import javax.baja.workbench.BWbShell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InstructionsTest
{
  final ByteArrayOutputStream buf = new ByteArrayOutputStream();
  final Main main = new Main(new PrintStream(buf, true));

  @BeforeEach
  void start() { main.start(); }

  @AfterEach
  void stop() { main.stop(); }

  /** Opens the view on these lines; gives the point instructions list of each view printed. */
  String[] open(String lines)
  {
    buf.reset();
    main.in = new BufferedReader(new StringReader(lines + "\nclose\n"));
    main.exec("open instructions");
    String[] views = buf.toString().split("== AlarmInstructionsManager ==");
    // The loop starts at 1 because views[0] is the text before the first header, left whole; the
    // lazy match keeps only the rows between the "  list1" line and the [Add] button.
    for (int i = 1; i < views.length; i++) views[i] = views[i].replaceAll("(?s).*  list1\n(.*?)\\[Add].*", "$1");
    return views;
  }

  static String text(BAlarmInstructions ins)
  {
    String s = "";
    // Joins the items with ", ", giving "" for an empty list.
    for (int i = 0; i < ins.size(); i++) s += (i > 0 ? ", " : "") + ins.get(i);
    return s;
  }

  /**
   * Reads the instructions slot of the point's alarm extension, so it shows what Save wrote rather
   * than what the view shows.
   */
  String point(String name) { return text((BAlarmInstructions)((BAlarmSourceExt)((BComponent)main.points.get(name)).get("alarm")).get(BAlarmSourceExt.alarmInstructions)); }

  @Test
  void editsPointAndMasterInstructionsAndSavesThem()
  {
    // The added item lands at index 2, moves up to index 1 and is renamed; P2 stays as it was, so
    // the save reaches only the selected point.
    open("select 0\nclick Add\nWear gloves\nselect list1 2\nclick Move Up\nclick Edit\nWear safety gloves\nclick Save");
    assertEquals("Check the pump, Wear safety gloves, Call maintenance", point("T1"));
    assertEquals("Check the pump, Call maintenance", point("P2"));
    assertTrue(open("select 0")[2].contains("  1 | Wear safety gloves\n"));
    // Add#2 and Save#2 act on the master list, as the check below shows; the second Add is
    // cancelled and adds nothing.
    open("click Add#2\nCheck the valve\nclick Save#2\nclick Add#2\ncancel");
    assertEquals("Call maintenance, Check the log, Check the valve", text(main.service.getMasterAlarmInstructions()));
    // Row 2 of the master list, "Check the valve", is copied into point 3's list, which D4 keeps
    // in its alarm source info.
    open("select 3\nselect list2 2\nclick Add From Master\nclick Save");
    BAlarmSourceInfo info = (BAlarmSourceInfo)((BComponent)main.points.get("D4")).get("alarmSourceInfo");
    assertEquals("Reset the chiller, Check the valve", text(info.getAlarmInstructions()));
  }

  @Test
  void reloadDoesNotRepeatTheMasterList() throws Exception
  {
    BAlarmInstructionsManager view = new BAlarmInstructionsManager();
    // Opening the same view twice must not append the master list a second time; saving afterwards
    // shows the two original items once.
    for (int i = 0; i < 2; i++)
      new BWbShell(new BufferedReader(new StringReader("close\n")), new PrintStream(buf, true)).open(view, main.service);
    view.save();
    assertEquals("Call maintenance, Check the log", text(main.service.getMasterAlarmInstructions()));
  }

  @Test
  void moveStopsAtTheEndsAndNeedsTwoItems()
  {
    // Move Up on the first row and Move Down on the last row leave the order unchanged.
    open("select 0\nselect list1 0\nclick Move Up\nselect list1 1\nclick Move Down\nclick Save");
    assertEquals("Check the pump, Call maintenance", point("T1"));
    // Point 2 holds one item, so Move Up is disabled there.
    open("select 0\nselect list1 0\nclick Move Down\nclick Save\nselect 2\nselect list1 0\nclick Move Up");
    assertEquals("Call maintenance, Check the pump", point("T1"));
    assertTrue(buf.toString().contains("Move Up is disabled"));
  }

  @Test
  void unchangedOrCancelledEditKeepsSaveOff()
  {
    // Edit is disabled until a row is selected; a cancelled edit, and an edit back to the same
    // text, leave Save disabled.
    String[] v = open("select 2\nclick Edit\nselect list1 0\nclick Edit\ncancel\nclick Edit\nOpen the window\nclick Save");
    assertTrue(buf.toString().contains("Edit is disabled"));
    assertTrue(buf.toString().contains("Save is disabled"));
    assertEquals("* 0 | Open the window\n", v[5]);
  }

  @Test
  void severalPointsShowInstructionsOnlyWhenEqualAndSaveToAll()
  {
    // Points 0 and 2 have different lists, so the view shows none; points 0 and 1 match, so their
    // list shows and the added item goes to both, while T3 is left alone.
    String[] v = open("select 0 2\nselect 0 1\nclick Add\nWear gloves\nclick Save");
    assertEquals("", v[2]);
    assertEquals("  0 | Check the pump\n  1 | Call maintenance\n", v[3]);
    assertEquals("Check the pump, Call maintenance, Wear gloves", point("T1"));
    assertEquals(point("T1"), point("P2"));
    assertEquals("Open the window", point("T3"));
  }
}
