/*
 * Runs an example station in one process and drives the alarm library from console commands. The
 * constructor wires a local station with a user service and an alarm service holding the
 * highPriority and escalating classes. It adds a console recipient and a station recipient that
 * forwards to a second in-process station through a Niagara network proxy. It also adds alarm
 * source points, a fox service with an alarm channel, and an Hx web console. main starts both
 * stations and the web server, then passes each line of System.in to exec until end of input or
 * quit, and afterwards stops the web server, the portal if open, and both stations. The reader is
 * shared with the text shells that views, editors and the portal open, so a shell that reads
 * consumes the lines after its command.
 */
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import com.tridium.alarm.BAlarmConsoleChannel;
import com.tridium.alarm.BConsoleRecipient;
import com.tridium.alarm.BStationRecipient;
import com.tridium.alarm.BTextCustomizer;
import com.tridium.alarm.hx.BHxAlarmConsole;
import com.tridium.alarm.ui.BAlarmDbMaintenance;
import com.tridium.alarm.ui.BAlarmInstructionsManager;
import com.tridium.alarm.ui.BStringListFE;
import com.tridium.alarm.ui.BTextCustomizerFE;
import com.tridium.alarm.ui.BTrayIcon;
import com.tridium.alarm.ui.portal.BAlarmPortalTool;
import com.tridium.fox.sys.BFoxService;
import com.tridium.fox.sys.NiagaraNetwork;
import com.tridium.fox.sys.NiagaraStation;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmInstructions;
import javax.baja.alarm.BAlarmPriorities;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BAlarmSourceInfo;
import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.alarm.BSourceState;
import javax.baja.hx.HxServer;
import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.naming.BOrdList;
import javax.baja.security.BPermissions;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Flags;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;
import javax.baja.ui.BWidget;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BFormat;
import javax.baja.util.BUuid;
import javax.baja.util.IFuture;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbComponentView;

/**
 * The example host: builds a station in code, starts it, and reads commands.
 */
public class Main
{
  public static void main(String[] args)
    throws Exception
  {
    Main main = new Main(System.out);
    main.start();
    // The port comes from the alarm.web.port system property, default 8081; the printed URL uses
    // the port from the returned address.
    InetSocketAddress web = main.web.start(Integer.getInteger("alarm.web.port", 8081));
    main.out.println("web alarm console: http://localhost:" + web.getPort() + "/console (users admin/admin, operator/operator)");
    main.out.println("station started; commands: alarm <class> <sourceOrd> <offnormal|fault|alert> [key=value ...], normal <uuid>, records, console <user>, open maintenance, open instructions, open stringlist, open textcustomizer [locked], open portal, popup <command>, tray <click|double>, stop portal, quit");
    // The reader is stored in the field before the loop so that shells opened by commands read
    // from it too.
    BufferedReader in = main.in = new BufferedReader(new InputStreamReader(System.in));
    main.out.print("> ");
    main.out.flush();
    // Lines are trimmed before the test, so quit with surrounding spaces also ends the loop; end
    // of input ends it as well.
    for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");)
    {
      main.exec(line.trim());
      main.out.print("> ");
      main.out.flush();
    }
    // The web server stops before the stations whose console it serves.
    main.web.stop();
    main.stop();
  }

  public Main(PrintStream out)
  {
    this.out = out;
    // The priority arguments are offnormal, fault, normal and alert in that order, so highPriority
    // gets 10, 20, 200 and 50.
    service.add("highPriority", priorities(new BAlarmClass(), 10, 20, 200, 50));
    BAlarmClass escalating = new BAlarmClass();
    // Escalation levels 1 to 3 are enabled, but only the level 2 escalation is linked to the
    // console recipient below.
    escalating.setEscalationLevel1Enabled(true);
    escalating.setEscalationLevel2Enabled(true);
    escalating.setEscalationLevel3Enabled(true);
    service.add("escalating", priorities(escalating, 100, 110, 250, 120));

    // Each password is the user's own name; admin's permissions string is S and operator's is
    // empty.
    BUser admin = user("admin", "S"), operator = user("operator", "");
    // The operator's only grants are rw on highPriority and on the console recipient; the console
    // command shows what query and open alarms a user gets.
    operator.grant(service.lookupAlarmClass("highPriority"), (BPermissions)BPermissions.none.decodeFromString("rw"));
    operator.grant(console, (BPermissions)BPermissions.none.decodeFromString("rw"));
    users.add("admin", admin);
    users.add("operator", operator);

    // the console recipient gets every class's alarms, and escalating's level 2 escalations;
    // the station recipient forwards highPriority's offnormal alarms to the remote station
    for (String c : new String[] { "defaultAlarmClass", "highPriority", "escalating" })
      console.add(null, new BLink(service.lookupAlarmClass(c), "alarm", "routeAlarm"));
    console.add(null, new BLink(escalating, "escalatedAlarm2", "routeAlarm"));
    BStationRecipient toRemote = new BStationRecipient();
    toRemote.setRemoteStation("remote");
    // Only offnormal transitions are set, so highPriority's fault, alert and normal transitions
    // are not sent on to the remote station.
    toRemote.setTransitions((BAlarmTransitionBits)BAlarmTransitionBits.ALL.decodeFromString("offnormal"));
    toRemote.add(null, new BLink(service.lookupAlarmClass("highPriority"), "alarm", "routeAlarm"));

    NiagaraStation proxy = new NiagaraStation();
    // The proxy's alarms child routes a copy of each record it gets into remoteService, the remote
    // station's own alarm service.
    proxy.add("alarms", new BRemoteAlarms(remoteService));
    network.add("remote", proxy);
    remote.add("AlarmService", remoteService);

    // points with alarm extensions, T1 and P2 with equal instructions, and a device with a source info
    String[] pump = { "Check the pump", "Call maintenance" };
    points.add("T1", point(ext("Boiler T1", pump)));
    points.add("P2", point(ext("Pump P2", pump)));
    points.add("T3", point(ext("Room T3", "Open the window")));
    BDevice device = new BDevice();
    BAlarmSourceInfo info = new BAlarmSourceInfo();
    info.setSourceName(BFormat.make("Chiller D4"));
    info.setAlarmInstructions(instructions("Reset the chiller"));
    device.add("alarmSourceInfo", info);
    points.add("D4", device);
    service.setMasterAlarmInstructions(instructions("Call maintenance", "Check the log"));

    // values for the field editors
    strings.add(null, BString.make("first"));
    strings.add(null, BString.make("second"));
    // The customizer starts with the format %msgText%; the textcustomizer command may lock its op
    // slot.
    customizer.setText(BFormat.make("%msgText%"));

    station.add("UserService", users);
    station.add("AlarmService", service);
    station.add("network", network);
    station.add("ConsoleRecipient", console);
    station.add("StationRecipient", toRemote);
    station.add("Points", points);
    // The channel is registered with a constructor reference, so the fox service makes the
    // channels rather than this code.
    fox.register("alarmui", BAlarmConsoleChannel::new);
    station.add("FoxService", fox);
    // The web console serves the console recipient and checks logins against the same user service
    // as the station.
    web.serve("/console", console, BHxAlarmConsole.INSTANCE);
  }

  private static BComponent point(BAlarmSourceExt ext)
  {
    // A plain component whose alarm child is the given extension.
    BComponent p = new BComponent();
    p.add("alarm", ext);
    return p;
  }

  private static BAlarmSourceExt ext(String sourceName, String... texts)
  {
    BAlarmSourceExt ext = new BAlarmSourceExt();
    ext.setSourceName(BFormat.make(sourceName));
    ext.setAlarmInstructions(instructions(texts));
    return ext;
  }

  private static BAlarmInstructions instructions(String... texts)
  {
    BFormat[] f = new BFormat[texts.length];
    for (int i = 0; i < f.length; i++) f[i] = BFormat.make(texts[i]);
    // One format per text, in the order given.
    return BAlarmInstructions.make(f);
  }

  private static BUser user(String name, String permissions)
  {
    BUser u = new BUser();
    u.set(BUser.password, BString.make(name));
    u.set(BUser.permissions, (BPermissions)BPermissions.none.decodeFromString(permissions));
    return u;
  }

  private static BAlarmClass priorities(BAlarmClass c, int offnormal, int fault, int normal, int alert)
  {
    BAlarmPriorities p = c.getPriority();
    p.setInt(BAlarmPriorities.toOffnormal, offnormal, null);
    p.setInt(BAlarmPriorities.toFault, fault, null);
    p.setInt(BAlarmPriorities.toNormal, normal, null);
    p.setInt(BAlarmPriorities.toAlert, alert, null);
    return c;
  }

  public void start()
  {
    // The local station starts before the remote one; stop closes any open portal, then stops the
    // remote station, then the local one.
    station.start();
    remote.start();
  }

  public void stop()
  {
    if (portal != null) stopPortal();
    remote.stop();
    station.stop();
  }

  /**
   * Runs one command line.
   */
  public void exec(String line)
  {
    // exec gets a trimmed line, so w[0] is the command word; an empty line gives one empty word
    // and prints nothing.
    String[] w = line.split("\\s+");
    try
    {
      // Word counts are checked before dispatch, so alarm with fewer than three arguments falls
      // through to unknown command.
      if (w[0].equals("alarm") && w.length >= 4) alarm(w);
      else if (w[0].equals("normal") && w.length == 2) normal(w[1]);
      else if (w[0].equals("records") && w.length == 1) records();
      else if (w[0].equals("console") && w.length == 2) console(w[1]);
      else if (line.equals("open maintenance")) open(new BAlarmDbMaintenance());
      else if (line.equals("open instructions")) new BWbShell(in, out).open(new BAlarmInstructionsManager(), service);
      else if (line.equals("open stringlist")) edit(new BStringListFE(), strings);
      else if (line.matches("open textcustomizer( locked)?"))
      {
        // The locked form makes the op slot read-only before the editor loads the customizer; the
        // plain form sets op's flags back to 0.
        customizer.setFlags(BTextCustomizer.op, line.endsWith("locked") ? Flags.READONLY : 0);
        edit(new BTextCustomizerFE(), customizer);
      }
      else if (line.equals("open portal")) portal();
      else if (w[0].equals("popup") && portal != null) portalShell.window(line.substring(5).trim());
      else if (line.matches("tray (click|double)") && portal != null) BTrayIcon.click(line.endsWith("double"));
      else if (line.equals("stop portal") && portal != null) stopPortal();
      else if (!w[0].isEmpty()) out.println("unknown command: " + line);
    }
    catch (Exception e)
    {
      // An exception from any command prints as one line and the command loop goes on.
      out.println("error: " + e.getMessage());
    }
  }

  private void alarm(String[] w)
  {
    BAlarmClass c = service.lookupAlarmClass(w[1]);
    if (c == null) { out.println("unknown alarm class: " + w[1]); return; }
    BSourceState state = (BSourceState)BSourceState.normal.decodeFromString(w[3]);
    // Normal is refused here because this command only raises alarms; the normal command returns a
    // record to normal by uuid.
    if (state == BSourceState.normal) { out.println("an alarm is offnormal, fault or alert"); return; }
    BAlarmRecord rec = new BAlarmRecord();
    rec.setSource((BOrdList)BOrdList.DEFAULT.decodeFromString(w[2]));
    rec.setSourceState(state);
    // The transition equals the new state, so alarm highPriority slot:/A fault sets both to fault.
    rec.setAlarmTransition(state);
    // Ack is required only if the class's ack-required transitions include this state; otherwise
    // the record starts acked.
    rec.setAckRequired(c.getAckRequired().includes(state));
    rec.setAckState(rec.getAckRequired() ? BAckState.unacked : BAckState.acked);
    for (int i = 4; i < w.length; i++)
    {
      int eq = w[i].indexOf('=');
      // eq < 1 rejects a word with no = and one that starts with =, such as =x; the record is then
      // not routed at all.
      if (eq < 1) { out.println("alarm data is key=value: " + w[i]); return; }
      rec.addAlarmFacet(w[i].substring(0, eq), BString.make(w[i].substring(eq + 1)));
    }
    route(c, rec);
    // The printed uuid is the handle the normal command takes.
    out.println(rec.getUuid());
  }

  private void normal(String uuid)
  {
    // Only the local alarm database is searched, not the remote station's.
    BAlarmRecord rec = service.getAlarmDb().getRecord((BUuid)BUuid.DEFAULT.decodeFromString(uuid));
    if (rec == null) { out.println("no record " + uuid); return; }
    rec.setSourceState(BSourceState.normal);
    rec.setNormalTime(BAbsTime.now());
    BAlarmClass c = service.lookupAlarmClass(rec.getAlarmClass());
    // A class name the service no longer knows falls back to the default class for routing.
    route(c == null ? service.getDefaultAlarmClass() : c, rec);
  }

  /**
   * Routes with the class's routeAlarm action and waits until the queue ran it.
   */
  private void route(BAlarmClass c, BAlarmRecord rec)
  {
    // post queues the action; the loop polls up to 200 times at 10 ms, about 2 seconds, and
    // returns either way, so a slow route may finish after the command prints. An interrupt ends
    // the wait at once.
    IFuture f = c.post(BAlarmClass.routeAlarm, rec, null);
    for (int i = 0; i < 200 && !f.isFinished(); i++)
    {
      try { Thread.sleep(10); } catch (InterruptedException e) { return; }
    }
  }

  private void records()
  {
    records("", service);
    records("remote: ", remoteService);
  }

  private void records(String prefix, BAlarmService s)
  {
    // The connection is closed by try-with-resources once every record is printed.
    try (AlarmDbConnection conn = s.getAlarmDb().getDbConnection(null))
    {
      for (BAlarmRecord r : conn.getRecords())
        out.println(prefix + r.getUuid() + " " + r.getTimestamp() + " " + r.getSource() + " " + r.getSourceState() +
          " " + r.getAckState() + " class=" + r.getAlarmClass() + " priority=" + r.getPriority() +
          " normalTime=" + r.getNormalTime() + " data=" + r.getAlarmData());
    }
  }

  /**
   * The console recipient's initial query for a user, and the open alarms it finds.
   */
  private void console(String name)
  {
    BValue u = users.get(name);
    // A name with no child, or with a child that isn't a user, ends the command.
    if (!(u instanceof BUser)) { out.println("no user " + name); return; }
    out.println(console.getInitialAlarmQuery((BUser)u));
    // A context whose only override is the user, so the open-alarm query runs on that user's
    // behalf.
    Context cx = new Context() { public BUser getUser() { return (BUser)u; } };
    for (Cursor c = console.getOpenAlarms(cx); c.next();)
      out.println("  " + ((BAlarmRecord)c.get()).getUuid() + " " + ((BAlarmRecord)c.get()).getSource());
  }

  /**
   * Shows the view on the alarm service in the text shell, which reads the
   * following lines until "close".
   */
  private void open(BWbComponentView view)
  {
    // The view is loaded on the alarm service before the shell opens it.
    view.loadValue(service);
    new BWbShell(in, out).open(view);
  }

  /**
   * Shows the field editor on the value in the text shell until "close", then
   * saves it and prints the value.
   */
  private void edit(BWbFieldEditor fe, BValue value)
    throws Exception
  {
    fe.loadValue(value);
    new BWbShell(in, out).open(fe);
    // saveValue runs after close even when nothing changed; isModified then chooses between saved
    // and unchanged.
    fe.saveValue();
    // edit is only called with strings or customizer, so any other value prints the customizer's
    // op and text.
    out.println((fe.isModified() ? "saved: " : "unchanged: ") + (value == strings ?
      Arrays.toString(strings.getChildren(BString.class)) : "op=" + customizer.getOp() + " text=" + customizer.getText()));
  }

  /**
   * Starts the alarm portal tool with the options file that alarm.portal.options
   * names; it asks for credentials in a shell of its own.
   */
  private void portal()
  {
    // Only one portal can be open at a time; stop portal clears it.
    if (portal != null) { out.println("the portal is open; stop portal first"); return; }
    // The portal's shell shares the reader, and popup commands reach its windows through this
    // field.
    portalShell = new BWbShell(in, out);
    portal = new BAlarmPortalTool();
  }

  private void stopPortal()
  {
    portal.stop();
    portal = null;
    // The shell is removed after the tool stops, so a later open portal gets a new shell.
    BWidget.getApplication().removeShell(portalShell);
  }

  BAlarmPortalTool portal;
  BWbShell portalShell;
  /**
   * Set only by main; commands that open a shell need it set first.
   */
  BufferedReader in;
  final PrintStream out;
  final BStation station = new BStation();
  final BAlarmService service = new BAlarmService();
  final BUserService users = new BUserService();
  final NiagaraNetwork network = new NiagaraNetwork();
  final BConsoleRecipient console = new BConsoleRecipient();
  final HxServer web = new HxServer(users);
  final BComponent points = new BComponent();
  final BVector strings = new BVector();
  final BTextCustomizer customizer = new BTextCustomizer();
  /**
   * The fox port comes from alarm.fox.port, default 1911.
   */
  final BFoxService fox = new BFoxService(Integer.getInteger("alarm.fox.port", 1911));
  /**
   * The second station, reached through the network proxy named remote, holding remoteService.
   */
  final BStation remote = new BStation();
  final BAlarmService remoteService = new BAlarmService();
}
