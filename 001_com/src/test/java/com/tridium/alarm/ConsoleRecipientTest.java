/*
 * Tests the console recipient and its Fox channel on a small station with three alarm classes and
 * two users. The constructor adds the classes to the alarm service and grants the operator rights
 * on class a only. It also links the console to a's alarm topic and to escalation topics of b and
 * c. Each test starts the station and routes records through the classes with route(). It then
 * checks the console's BQL query, its open alarms, batching to a paired client and ack permission
 * checks. The station is stopped after each test.
 */
package com.tridium.alarm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.message.FoxTuple;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.sys.BFoxChannel;
import com.tridium.fox.sys.BFoxConnection;
import com.tridium.fox.sys.NiagaraNetwork;
import com.tridium.fox.sys.NiagaraStation;
import com.tridium.alarm.fox.FoxAlarmCodec;

import javax.baja.alarm.*;
import javax.baja.security.BPermissions;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BUuid;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConsoleRecipientTest
{
  final BStation station = new BStation();
  final BAlarmService service = new BAlarmService();
  final BUserService users = new BUserService();
  final BConsoleRecipient console = new BConsoleRecipient();
  /**
   * a is linked through its plain alarm topic, b through escalation level 1 and c through
   * escalation level 3, as set up in the constructor.
   */
  final BAlarmClass a = new BAlarmClass(), b = new BAlarmClass(), c = new BAlarmClass();
  /**
   * admin gets the "S" permissions string and operator an empty one, so the operator's only rights
   * are those granted on class a.
   */
  final BUser admin = user("admin", "S"), operator = user("operator", "");

  static BUser user(String name, String perms)
  {
    BUser u = new BUser();
    u.set(BUser.permissions, (BPermissions)BPermissions.none.decodeFromString(perms));
    return u;
  }

  ConsoleRecipientTest()
  {
    service.add("a", a);
    service.add("b", b);
    service.add("c", c);
    users.add("admin", admin);
    users.add("operator", operator);
    // The operator has rights on a only, so its query and alarm stream leave out b and c, and its
    // ack of b's alarm is refused.
    operator.grant(a, (BPermissions)BPermissions.none.decodeFromString("rw"));
    console.add("l1", new BLink(a, "alarm", "routeAlarm"));
    // The level 1 subscription on b matches records escalated to level1, level2 or level3, while
    // c's level 3 subscription matches level3 alone, as the expected query shows.
    console.add("l2", new BLink(b, "escalatedAlarm1", "routeAlarm"));
    console.add("l3", new BLink(c, "escalatedAlarm3", "routeAlarm"));
    station.add("UserService", users);
    station.add("AlarmService", service);
    station.add("console", console);
  }

  @AfterEach
  void stop() { station.stop(); }

  /**
   * Builds an unacked offnormal record and adds an escalated facet only when a level is given. It
   * then waits up to about three seconds for the class to finish routing it.
   */
  BAlarmRecord route(BAlarmClass cls, String escalated) throws Exception
  {
    BAlarmRecord r = new BAlarmRecord();
    r.setSourceState(BSourceState.offnormal);
    r.setAckState(BAckState.unacked);
    if (escalated != null) r.addAlarmFacet("escalated", BString.make(escalated));
    javax.baja.alarm.AlarmClassTest.await(cls.post(BAlarmClass.routeAlarm, r, null));
    return r;
  }

  @Test
  void queryHasEscalationClausesAndFollowsPermissions() throws Exception
  {
    station.start();
    // Each linked class gives one parenthesised clause, and admin sees all three.
    assertEquals("alarm:|bql:select * from openAlarms where ((alarmClass = 'a') or " +
      "(alarmClass = 'b' and (alarmData.escalated != null and alarmData.escalated = 'level3' or alarmData.escalated = 'level2' or alarmData.escalated = 'level1')) or " +
      "(alarmClass = 'c' and alarmData.escalated != null and alarmData.escalated = 'level3'))", console.getInitialAlarmQuery(admin));
    assertEquals("alarm:|bql:select * from openAlarms where ((alarmClass = 'a'))", console.getInitialAlarmQuery(operator));
    // A user with no rights gets a query that matches no class.
    assertTrue(console.getInitialAlarmQuery(user("nobody", "")).endsWith("where alarmClass = 'null'"));

    BAlarmRecord inA = route(a, null), b1 = route(b, "level1");
    // This record is not escalated, so b's level 1 subscription does not match it.
    route(b, null);
    // Level2 is below c's level 3 subscription, so this record is not matched.
    route(c, "level2");
    BAlarmRecord c3 = route(c, "level3");
    List<BUuid> open = new ArrayList<>();
    // Only the three records that match the subscriptions are open for the console, in the order
    // they were routed.
    for (javax.baja.sys.Cursor cur = console.getOpenAlarms(null); cur.next();) open.add(((BAlarmRecord)cur.get()).getUuid());
    assertEquals(List.of(inA.getUuid(), b1.getUuid(), c3.getUuid()), open);

    // with no user in the context and the admin disabled, the first enabled super user is used
    admin.setBoolean(BUser.enabled, false, null);
    BUser other = user("other", "S");
    users.add("other", other);
    assertEquals(console.getInitialAlarmQuery(other), console.getInitialAlarmQuery((javax.baja.sys.Context)null));
  }

  @Test
  void registrationsAreCounted() throws Exception
  {
    // Registering the same channel twice takes two unregisters to remove it. A third unregister,
    // of a channel no longer present, must not throw.
    BAlarmConsoleChannel ch = new BAlarmConsoleChannel();
    console.registerAlarmChannel(ch);
    console.registerAlarmChannel(ch);
    console.unregisterAlarmChannel(ch);
    assertTrue(console.channels.contains(ch));
    console.unregisterAlarmChannel(ch);
    assertFalse(console.channels.contains(ch));
    console.unregisterAlarmChannel(ch);
  }

  /** The client end of the alarmui channel: keeps what the station sends. */
  static class Client extends BFoxChannel
  {
    Client() { super("alarmui"); }
    public FoxResponse process(FoxRequest req) { got.add(req); return null; }
    /**
     * A copy-on-write list is used because the connection adds requests on other threads while the
     * test reads them.
     */
    final List<FoxRequest> got = new java.util.concurrent.CopyOnWriteArrayList<>();
  }

  @Test
  void channelAnswersQuerySendsBatchesAndChecksAcks() throws Exception
  {
    BFoxConnection server = new BFoxConnection(), client = new BFoxConnection();
    BAlarmConsoleChannel channel = new BAlarmConsoleChannel();
    Client peer = new Client();
    server.getChannels().add("alarmui", channel);
    client.getChannels().add("alarmui", peer);
    station.add("fox", server);
    // The session runs as the operator, so the station filters what it sends and accepts by the
    // operator's rights.
    BFoxConnection.pair(server, client, operator);
    station.start();

    // Asking for the query also registers the server channel with the console, which is checked
    // just after.
    FoxRequest req = peer.makeRequest("getInitialAlarmQuery");
    req.add("ord", console.getOrdInSession().encodeToString());
    assertEquals("alarm:|bql:select * from openAlarms where ((alarmClass = 'a'))", peer.sendSync(req).getString("query"));
    assertTrue(console.channels.contains(channel));

    // b's alarm is not for the operator; a's go out in batches of at most 100
    BAlarmRecord denied = route(b, "level1");
    BAlarmRecord mine = route(a, null);
    // These 149 copies plus the one routed alarm make 150 records, and the denied b alarm must not
    // be among them.
    for (int i = 0; i < 149; i++) channel.newAlarm(console, mine);
    for (int i = 0; i < 300 && sent(peer) < 150; i++) Thread.sleep(10);
    // Waits past reaching 150 so that any further record, such as the denied one, would have time
    // to arrive.
    Thread.sleep(1100);
    assertEquals(150, sent(peer));
    // Sending 150 records in batches of at most 100 takes at least two requests.
    assertTrue(peer.got.stream().allMatch(r -> r.list("alarmRec").length <= 100) && peer.got.size() >= 2);

    // the operator may ack a's alarm; b's comes back unacked with an error
    FoxRequest ack = peer.makeRequest("ack");
    ack.add("alarm", FoxAlarmCodec.encodeAlarm(service.getAlarmDb().getRecord(mine.getUuid())));
    ack.add("alarm", FoxAlarmCodec.encodeAlarm(service.getAlarmDb().getRecord(denied.getUuid())));
    ack.add("ord", console.getOrdInSession().encodeToString());
    peer.got.clear();
    // The ack gets no response; its results arrive as separate error and new requests.
    assertNull(peer.sendSync(ack));
    for (int i = 0; i < 300 && (peer.got.size() < 2 || !service.getAlarmDb().getRecord(mine.getUuid()).isAcknowledged()); i++) Thread.sleep(10);
    assertTrue(service.getAlarmDb().getRecord(mine.getUuid()).isAcknowledged());
    assertFalse(service.getAlarmDb().getRecord(denied.getUuid()).isAcknowledged());
    FoxRequest error = peer.got.stream().filter(r -> r.command == "error").findFirst().get();
    assertEquals("Cannot ack alarms from Alarm Class: b", error.getString("msg"));
    // The refused record comes back to the client in a new request, still unacked.
    FoxTuple back = peer.got.stream().filter(r -> r.command == "new").findFirst().get().list("alarmRec")[0];
    BAlarmRecord sentBack = FoxAlarmCodec.decodeAlarm(((FoxMessage)back).getMessage("alarm"));
    assertEquals(denied.getUuid(), sentBack.getUuid());
    assertEquals(BAckState.unacked, sentBack.getAckState());
  }

  /**
   * Counts records rather than requests by summing the alarmRec lists of every received request.
   */
  static int sent(Client peer) { return peer.got.stream().mapToInt(r -> r.list("alarmRec").length).sum(); }

  /** The proxy's "alarms" child. */
  static class Remote extends javax.baja.sys.BComponent implements BIRemoteAlarmRecipient
  {
    /**
     * Keeps every alarm that reaches the proxy's alarms child.
     */
    public void routeAlarm(BAlarmRecord alarm) { got.add(alarm); }
    final List<BAlarmRecord> got = new ArrayList<>();
  }

  @Test
  void stationRecipientSkipsDisabledStation() throws Exception
  {
    NiagaraNetwork network = new NiagaraNetwork();
    NiagaraStation proxy = new NiagaraStation();
    Remote remote = new Remote();
    proxy.add("alarms", remote);
    network.add("far", proxy);
    BStationRecipient sr = new BStationRecipient();
    // Refers to the network child named "far" that is added below.
    sr.setRemoteStation("far");
    sr.add("l", new BLink(a, "alarm", "routeAlarm"));
    station.add("network", network);
    station.add("sr", sr);
    station.start();
    route(a, null);
    assertEquals(1, remote.got.size());
    // Once the proxy is disabled, the recipient does not route to it, so the count stays at 1.
    proxy.setBoolean(NiagaraStation.enabled, false, null);
    route(a, null);
    assertEquals(1, remote.got.size());
  }
}
