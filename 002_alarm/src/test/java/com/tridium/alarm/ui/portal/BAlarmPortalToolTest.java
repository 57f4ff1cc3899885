/*
 * Tests BAlarmPortalTool on options files written to a per-test temporary directory, with consoles
 * that nothing listens on. Each test builds its tool after pointing alarm.portal.options at the
 * file and creating a text shell on empty input, and the last tool built is stopped after the
 * test. The tests cover how processAlarm counts acked and unacked records and tracks whether any
 * source is in alarm. They also cover how console records match ords with or without the fox part,
 * and that the tool is not fully connected with no consoles or a failing one.
 */
package com.tridium.alarm.ui.portal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import com.tridium.alarm.BConsoleRecipient;

import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BSourceState;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.workbench.BWbShell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BAlarmPortalToolTest
{
  @TempDir Path dir;
  BAlarmPortalTool tool;

  /** A tool on these consoles, none of which listens. */
  BAlarmPortalTool tool(String... consoles) throws Exception
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < consoles.length; i++) s.append("console." + i + "=" + consoles[i] + "\n");
    // Writes one console.N line per argument; with no arguments the file is empty and the tool has
    // no consoles.
    Path p = Files.writeString(dir.resolve("options"), s);
    System.setProperty("alarm.portal.options", p.toString());
    // The shell reads empty input, so any read ends at once, and its output goes to a buffer no
    // one reads.
    new BWbShell(new BufferedReader(new StringReader("")), new PrintStream(new ByteArrayOutputStream()));
    return tool = new BAlarmPortalTool();
  }

  @AfterEach
  void stop() { tool.stop(); }

  static BAlarmRecord alarm(String source, BSourceState state, BAckState ack)
  {
    BAlarmRecord r = new BAlarmRecord();
    r.setSource((BOrdList)BOrdList.DEFAULT.decodeFromString(source));
    r.setSourceState(state);
    r.setAckState(ack);
    return r;
  }

  @Test
  void processAlarmCountsAcksAndTracksSourceStates() throws Exception
  {
    tool();
    // A recipient with default settings, which the counts below expect to accept these records.
    tool.recipients.put("r", new BConsoleRecipient());
    BAlarmRecord a = alarm("slot:/A", BSourceState.offnormal, BAckState.unacked);
    tool.processAlarm(a);
    assertEquals(1, tool.unacked);
    assertTrue(tool.sourcesInAlarm);

    // The same alarm copied with only its ack state changed; processing it twice is expected to
    // move one count from unacked to acked, not two.
    BAlarmRecord acked = (BAlarmRecord)a.newCopy();
    acked.setAckState(BAckState.acked);
    tool.processAlarm(acked);
    tool.processAlarm(acked);
    assertEquals(1, tool.acked);
    assertEquals(0, tool.unacked);

    BAlarmRecord normal = (BAlarmRecord)acked.newCopy();
    normal.setSourceState(BSourceState.normal);
    // The only source, slot:/A, is back to normal, so no source is left in alarm.
    tool.processAlarm(normal);
    assertFalse(tool.sourcesInAlarm);

    // a normal source going into alarm again is in alarm
    BAlarmRecord fault = alarm("slot:/A", BSourceState.fault, BAckState.unacked);
    // A fresh unacked record for slot:/A after it went normal is counted again, taking unacked
    // from 0 to 1.
    tool.processAlarm(fault);
    assertTrue(tool.sourcesInAlarm);
    assertEquals(1, tool.unacked);

    // a source returning to normal leaves the others in alarm
    tool.processAlarm(alarm("slot:/C", BSourceState.offnormal, BAckState.unacked));
    BAlarmRecord back = (BAlarmRecord)fault.newCopy();
    back.setSourceState(BSourceState.normal);
    // slot:/A returns to normal, but slot:/C is still offnormal, so sources stay in alarm and
    // unacked stays at 2.
    tool.processAlarm(back);
    assertTrue(tool.sourcesInAlarm);

    // a first record that is acked already counts as acked
    tool.processAlarm(alarm("slot:/D", BSourceState.offnormal, BAckState.acked));
    // A new record that starts acked adds one to the acked count, taking it from 1 to 2.
    assertEquals(2, tool.acked);

    // a record no recipient accepts is not counted
    BConsoleRecipient picky = new BConsoleRecipient();
    // With no transition bits set, this recipient accepts no record, so the slot:/B alarm leaves
    // unacked at 2.
    picky.setTransitions(javax.baja.alarm.BAlarmTransitionBits.make(0));
    tool.recipients.clear();
    tool.recipients.put("p", picky);
    tool.processAlarm(alarm("slot:/B", BSourceState.offnormal, BAckState.unacked));
    assertEquals(2, tool.unacked);
  }

  @Test
  void consoleRecordIsFoundWithOrWithoutFoxPort() throws Exception
  {
    tool("ip:h1|fox:1911|station:|slot:/C", "ip:h2|foxs:4911|station:|slot:/C", "ip:h3|fox:2000|station:|slot:/C");
    BConsoleRecordList list = tool.options.getConsoleList();
    // An ord without a fox part is expected to match a fox console on 1911 and a foxs console on
    // 4911.
    assertSame(list.get(0), tool.getConsoleRecordFor(BOrd.make("ip:h1|station:|slot:/C")));
    assertSame(list.get(1), tool.getConsoleRecordFor(BOrd.make("ip:h2|station:|slot:/C")));
    assertSame(list.get(2), tool.getConsoleRecordFor(BOrd.make("ip:h3|fox:2000|station:|slot:/C")));
    // The console on port 2000 matches only when the ord names that port.
    assertNull(tool.getConsoleRecordFor(BOrd.make("ip:h3|station:|slot:/C")));
    // The station form takes only the host and fox parts, without the station and console parts.
    assertSame(list.get(1), tool.getConsoleRecordForStation(BOrd.make("ip:h2|foxs:4911")));
  }

  @Test
  void notFullyConnectedWithoutConsolesOrWhenOneFails() throws Exception
  {
    // A tool with no consoles is never fully connected.
    assertFalse(tool().fullyConnected());
    tool.stop();
    // Nothing listens on localhost port 1, so the one connection fails.
    assertFalse(tool("ip:localhost|fox:1|station:|slot:/C").fullyConnected());

    // the status check goes on while not connected
    Clock.Ticket ticket = tool.updateTicket = Clock.schedulePeriodically(tool, BRelTime.make(60000L), BAlarmPortalTool.updateConnectionStatus, null);
    tool.doUpdateConnectionStatus();
    assertNotSame(ticket, tool.updateTicket);
  }
}
