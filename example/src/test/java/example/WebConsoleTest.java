/*
 * Tests the web console served by Main's web server. It uses Java's HttpClient with basic
 * authentication and a cookie store for each Browser, so each user keeps a session. A test raises
 * alarms through Main, reads the uuid each one prints and posts hx events with form fields naming
 * the ticked rows. It then checks the HTML returned or the alarm records in the database. All
 * tests share one Main and one station, so each uses its own sources under /W to keep its rows
 * apart.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.util.BUuid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The web console as the example serves it; one station for all, since the view caches its service. */
class WebConsoleTest
{
  // the console's events, in the order it registers them
  static final String ACK = "e0", RECURRING = "e1", SHOW_ALL = "e2", DETAILS = "e3", FORCE_CLEAR = "e4", SORT = "e5", NOTES = "e6";
  static final ByteArrayOutputStream buf = new ByteArrayOutputStream();
  static final Main main = new Main(new PrintStream(buf, true));
  static String url;

  @BeforeAll
  static void start() throws Exception
  {
    main.start();
    // start(0) binds a free port, and the URL is built from the port it got.
    url = "http://localhost:" + main.web.start(0).getPort() + "/console";
  }

  @AfterAll
  static void stop()
  {
    main.web.stop();
    main.stop();
  }

  static String alarm(String line)
  {
    // Resetting the buffer first leaves the trimmed output as just this alarm's uuid.
    buf.reset();
    main.exec("alarm " + line);
    return buf.toString().trim();
  }

  static BAlarmRecord record(String uuid) { return main.service.getAlarmDb().getRecord((BUuid)BUuid.DEFAULT.decodeFromString(uuid)); }

  /** A browser of one user: its cookies keep the session. */
  static class Browser
  {
    Browser(String user, String password) { auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()); }

    HttpResponse<String> send(String form) throws Exception
    {
      HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).header("Authorization", auth);
      // A null form sends a GET for the page; any other form is POSTed url-encoded.
      if (form != null) b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
      return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    String event(String id, String form) throws Exception
    {
      // The form text is appended straight after the event id, so each field must start with '&'.
      HttpResponse<String> r = send("hx.event=" + id + form);
      assertEquals(200, r.statusCode(), r.body());
      return r.body();
    }

    /** The form field of each row's checkbox, for the rows of the source. */
    String tick(String table, String source)
    {
      StringBuilder f = new StringBuilder();
      // Each row's checkbox is a field named hx__... whose value holds the row's source slot-path
      // escaped, so unescaping lets a plain path such as /W/A match it.
      Matcher m = Pattern.compile("name=\"(hx__[^\"]+)\" value=\"([^\"]+)\"").matcher(table);
      while (m.find())
        if (javax.baja.naming.SlotPath.unescape(m.group(2)).endsWith(source)) f.append('&').append(m.group(1)).append('=').append(m.group(2));
      return f.toString();
    }

    final String auth;
    final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  }

  static List<String> sources(String table)
  {
    List<String> list = new ArrayList<>();
    // Collects the names after /W/ in page order, so comparing indexes shows the sort order.
    Matcher m = Pattern.compile("<td>station:\\|slot:/W/([^<]+)</td>").matcher(table);
    while (m.find()) list.add(m.group(1));
    return list;
  }

  static void await(String uuid, BAckState state) throws InterruptedException
  {
    // Polls the record up to 300 times, 10 ms apart, until its ack state matches.
    for (int i = 0; i < 300 && record(uuid).getAckState() != state; i++) Thread.sleep(10);
    assertEquals(state, record(uuid).getAckState());
  }

  @Test
  void consoleListsBySourceAndItsCommandsWork() throws Exception
  {
    String a1 = alarm("highPriority station:|slot:/W/A offnormal"), a2 = alarm("highPriority station:|slot:/W/A fault msgText=again");
    String b = alarm("escalating station:|slot:/W/B offnormal");
    Browser admin = new Browser("admin", "admin");
    assertTrue(admin.send(null).body().contains("Alarm Console"));

    String table = admin.event(SORT, "");
    // Three unacked alarms across the two sources A and B show as 2 Unacked.
    assertTrue(table.contains("0 Acked / 2 Unacked") && table.contains("Force Clear") && table.contains("Add Notes"));

    // Recurring on A's rows lists both of A's alarms and leaves out B.
    String recurring = admin.event(RECURRING, admin.tick(table, "/W/A"));
    assertTrue(recurring.contains("Recurring Alarms") && recurring.contains(a1) && recurring.contains(a2) && !recurring.contains(b));
    assertTrue(admin.event(SORT, "").contains(a1));   // the session keeps the recurring view
    assertTrue(admin.event(SHOW_ALL, "").contains(b));

    admin.event(ACK, admin.tick(table, "/W/A"));
    await(a1, BAckState.acked);
    await(a2, BAckState.acked);

    // Details takes the record's uuid as the field name; the reply is a script that opens the
    // dialog.
    String details = admin.event(DETAILS, "&hx__" + b + "=x");
    assertTrue(details.startsWith("hx.openDialog(\"Alarm Details\"") && details.contains("Alarm Class"));

    admin.event(FORCE_CLEAR, admin.tick(table, "/W/B"));
    // Force clear stores the user name in forceCleared and leaves the record normal and
    // acknowledged.
    assertEquals("admin", record(b).getAlarmData().gets("forceCleared", null));
    assertTrue(record(b).isNormal() && record(b).isAcknowledged());
  }

  @Test
  void sortsAndCountsAckStatesPerSource() throws Exception
  {
    alarm("highPriority station:|slot:/W/S1 offnormal");
    String pending = alarm("highPriority station:|slot:/W/S1 offnormal");
    alarm("escalating station:|slot:/W/S2 fault");
    try (AlarmDbConnection conn = main.service.getAlarmDb().getDbConnection(null))
    {
      BAlarmRecord r = record(pending);
      // Setting one S1 record to ackPending directly in the database gives the Ack Pending count.
      r.setAckState(BAckState.ackPending);
      conn.update(r);
    }
    Browser admin = new Browser("admin", "admin");
    String byPriority = admin.event(SORT, "&hx_sortBy=priority&hx_sortAscending=true");
    assertTrue(byPriority.contains("0 Acked / 1 Unacked / 1 Ack Pending"));
    List<String> s = sources(byPriority);
    // Ascending puts the highPriority S1 before the escalating S2, and descending reverses them.
    assertTrue(s.indexOf("S1") < s.indexOf("S2"));
    s = sources(admin.event(SORT, "&hx_sortBy=priority&hx_sortAscending=false"));
    assertTrue(s.indexOf("S1") > s.indexOf("S2"));
  }

  @Test
  void operatorSeesItsClassesAndCannotForceClearOrNoteOthers() throws Exception
  {
    String mine = alarm("highPriority station:|slot:/W/O1 offnormal");
    String other = alarm("escalating station:|slot:/W/O2 offnormal");
    Browser operator = new Browser("operator", "operator");
    String table = operator.event(SORT, "");
    assertTrue(table.contains("/W/O1") && !table.contains("/W/O2"));
    assertTrue(table.contains("Add Notes") && !table.contains("Force Clear"));
    // The operator's table offers no Force Clear, and posting the event anyway leaves the record
    // uncleared.
    operator.event(FORCE_CLEAR, operator.tick(table, "/W/O1"));
    assertNull(record(mine).getAlarmData().get("forceCleared"));
    // Notes posted for a record of a class the operator cannot see, even through the recurring
    // view, are not written.
    operator.send("hx.event=" + NOTES + "&hx_recurringAlarms=1&hx__" + other + "=x&hx.submit=" + NOTES + "&hx_notes=mine");
    assertNull(record(other).getAlarmData().get("notes"));
  }

  @Test
  void notesAreMergedAndTheQueryGuardHolds() throws Exception
  {
    String n = alarm("highPriority station:|slot:/W/N offnormal");
    Browser admin = new Browser("admin", "admin");
    String ticked = admin.tick(admin.event(SORT, ""), "/W/N");
    assertTrue(admin.event(NOTES, ticked).startsWith("hx.openDialog(\"Alarm Notes\""));
    // Adding hx.submit with hx_notes saves the notes; the bare event only opens the dialog.
    admin.event(NOTES, ticked + "&hx.submit=" + NOTES + "&hx_notes=first");
    admin.event(NOTES, ticked + "&hx.submit=" + NOTES + "&hx_notes=second");
    String notes = record(n).getAlarmData().gets("notes", "");
    // Later notes come first, and each carries "- admin ##" with the user name.
    assertTrue(notes.indexOf("second") < notes.indexOf("first") && notes.contains("- admin ##"));

    // A field name with a quote (it%27s decodes to it's) makes the ack answer 500; the GET after
    // it still gets 200, so the console keeps serving.
    assertEquals(500, admin.send("hx.event=" + ACK + "&hx__x=it%27s").statusCode());
    assertEquals(200, admin.send(null).statusCode());
  }
}
