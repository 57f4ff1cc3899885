/*
 * Drives the string list editor and the text customizer through Main's open command, feeding
 * scripted input lines and reading back the value each run prints. Every test shares one output
 * buffer and one Main, so the helper resets the buffer before each run. The assertions then check
 * both the printed summary and the state left in main.strings or main.customizer.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import com.tridium.alarm.BTextOp;
import org.junit.jupiter.api.Test;

class FieldEditorsTest
{
  final ByteArrayOutputStream buf = new ByteArrayOutputStream();
  final Main main = new Main(new PrintStream(buf, true));

  /** Runs the open command on these lines; gives its last output line, the value printed. */
  String open(String command, String lines)
  {
    buf.reset();
    // Appending close shuts the view after the scripted lines, so exec returns with the final
    // value printed.
    main.in = new BufferedReader(new StringReader(lines + "\nclose\n"));
    main.exec(command);
    // Splitting on newlines and on the "view> " prompt makes the last piece the printed value,
    // even when it follows a prompt on the same line.
    String[] out = buf.toString().split("\n|view> ");
    return out[out.length - 1];
  }

  @Test
  void stringListOkWritesTheListBackInOrder()
  {
    assertEquals("saved: [second, THIRD, fourth]", open("open stringlist",
      "click Edit...\nclick Add\nthird\nclick Add\nfourth\nselect list1 2\nclick Edit\nTHIRD\nselect list1 0\nclick Remove\nok"));
    assertEquals(3, main.strings.getChildren(javax.baja.sys.BValue.class).length);
  }

  @Test
  void stringListCancelAndNoSelectionChangeNothing()
  {
    assertEquals("unchanged: [first, second]", open("open stringlist", "click Edit...\nclick Add\nx\nselect list1 0\nclick Remove\ncancel"));
    // With nothing selected in list1, Remove and Edit leave the list as it was, yet ok still
    // reports saved.
    assertEquals("saved: [first, second]", open("open stringlist", "click Edit...\nclick Remove\nclick Edit\nok"));
  }

  @Test
  void textCustomizerSavesOpAndText()
  {
    assertEquals("unchanged: op=replace text=%msgText%", open("open textcustomizer", ""));
    assertEquals("saved: op=append text=(boiler room)", open("open textcustomizer", "type c0 append\ntype c1 (boiler room)"));
    assertEquals(BTextOp.append, main.customizer.getOp());
  }

  @Test
  void readonlySlotCannotBeChanged()
  {
    assertEquals("saved: op=replace text=Alarm", open("open textcustomizer locked", "type c0 append\ntype c1 Alarm"));
    // The locked customizer marks c0 read-only, so typing append into it is refused, while c1
    // still takes Alarm.
    assertTrue(buf.toString().contains("c0: [replace] (read-only)  c1: [%msgText%]\n"));
    assertTrue(buf.toString().contains("c0 is read-only"));
  }
}
