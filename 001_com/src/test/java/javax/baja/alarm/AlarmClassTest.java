/*
 * Tests how an alarm class routes records: what it stores in the service's alarm database, and
 * which topics fire to linked recipients. It also covers the class's counters, its ack-required
 * bits, failed invocations and the coalescing of queued routes. Recorder logs each delivery as a
 * uuid and a recipient name. start() puts the class into the service before the station starts.
 * await() polls an invocation's future, so tests can inspect the database after the asynchronous
 * route.
 */
package javax.baja.alarm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.tridium.alarm.AlarmClassRouteAlarmInvocation;
import javax.baja.sys.BLink;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.util.IFuture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class AlarmClassTest
{
  /** A recipient that keeps what reaches it. */
  static class Recorder extends BAlarmRecipient
  {
    /**
     * Stores the uuid plus this recipient's name, so a test can tell which record reached which
     * recipient.
     */
    public void handleAlarm(BAlarmRecord alarm) { got.add(alarm.getUuid() + " " + getName()); }
    final List<String> got = new ArrayList<>();
  }

  final BStation station = new BStation();
  final BAlarmService service = new BAlarmService();
  final BAlarmClass cls = new BAlarmClass();

  /**
   * The class must be in the service before the station starts. Tests that link recipients add
   * them before calling this.
   */
  void start()
  {
    service.add("c", cls);
    station.add("AlarmService", service);
    station.start();
  }

  @AfterEach
  void stop() { station.stop(); }

  /**
   * Polls up to 300 times with 10 ms sleeps, about three seconds, then fails if the future is
   * still not finished. The other test classes use this too.
   */
  public static void await(IFuture f) throws InterruptedException
  {
    for (int i = 0; i < 300 && !f.isFinished(); i++) Thread.sleep(10);
    assertTrue(f.isFinished());
  }

  BAlarmRecord alarm(BSourceState state, BAckState ack)
  {
    BAlarmRecord r = new BAlarmRecord();
    r.setSourceState(state);
    r.setAckState(ack);
    return r;
  }

  @Test
  void unchangedRecordIsNotStoredOrFiredAgain() throws Exception
  {
    Recorder rec = new Recorder();
    rec.add("link", new BLink(cls, "alarm", "routeAlarm"));
    station.add("rec", rec);
    start();
    BAlarmRecord a = alarm(BSourceState.offnormal, BAckState.unacked);
    await(cls.post(BAlarmClass.routeAlarm, a, null));
    BAlarmRecord stored = service.getAlarmDb().getRecord(a.getUuid());
    // Routing an unchanged copy of the stored record neither delivers it again nor updates
    // lastUpdate.
    await(cls.post(BAlarmClass.routeAlarm, stored.newCopy(), null));
    assertEquals(1, rec.got.size());
    assertEquals(stored.get(BAlarmRecord.lastUpdate), service.getAlarmDb().getRecord(a.getUuid()).get(BAlarmRecord.lastUpdate));
    // A changed source state makes the record differ, so it is stored and fired a second time.
    stored.setSourceState(BSourceState.normal);
    await(cls.post(BAlarmClass.routeAlarm, stored, null));
    assertEquals(2, rec.got.size());
  }

  @Test
  void escalationTopicsFirePerLevelOnlyWhenEnabled() throws Exception
  {
    Recorder rec = new Recorder();
    for (int i = 1; i <= 3; i++) rec.add("l" + i, new BLink(cls, "escalatedAlarm" + i, "routeAlarm"));
    station.add("rec", rec);
    // Levels 1 and 3 are on, and level 2 stays off.
    cls.setEscalationLevel1Enabled(true);
    cls.setEscalationLevel3Enabled(true);
    start();
    BAlarmRecord a = alarm(BSourceState.offnormal, BAckState.unacked);
    a.addAlarmFacet(BAlarmClass.ESCALATED, BString.make("level3"));
    await(cls.post(BAlarmClass.routeAlarm, a, null));
    // A level3 record fires the two enabled escalation topics, giving one delivery each.
    assertEquals(2, rec.got.size());
    BAlarmRecord b = alarm(BSourceState.offnormal, BAckState.unacked);
    await(cls.post(BAlarmClass.routeAlarm, b, null));
    // A record with no escalated facet fires no escalation topic, and it is stored with an
    // escalated facet whose text is empty.
    assertEquals(2, rec.got.size());
    assertEquals("", service.getAlarmDb().getRecord(b.getUuid()).getAlarmData().get("escalated").toString());
  }

  @Test
  void ackedAlertIsStoredAsNormalAndCountersFollow() throws Exception
  {
    // The class supplies the priority for alert transitions, so the stored record shows 7.
    cls.getPriority().setInt(BAlarmPriorities.toAlert, 7, null);
    start();
    BAlarmRecord a = alarm(BSourceState.alert, BAckState.acked);
    await(cls.post(BAlarmClass.routeAlarm, a, null));
    BAlarmRecord s = service.getAlarmDb().getRecord(a.getUuid());
    // An acked alert is stored as normal, with alert kept as its alarm transition. It therefore
    // counts in the total but not as open.
    assertEquals(BSourceState.normal, s.getSourceState());
    assertEquals(BSourceState.alert, (BSourceState)s.get(BAlarmRecord.alarmTransition));
    assertEquals(7, s.getPriority());
    assertEquals("c", s.getAlarmClass());
    assertNotNull(s.getAlarmData().get("TimeZone"));
    assertEquals(1, cls.getTotalAlarmCount());
    assertEquals(0, cls.getOpenAlarmCount());

    BAlarmRecord b = alarm(BSourceState.offnormal, BAckState.unacked);
    await(cls.post(BAlarmClass.routeAlarm, b, null));
    assertEquals(1, cls.getUnackedAlarmCount());
    assertEquals(1, cls.getInAlarmCount());
    service.ackAlarm(service.getAlarmDb().getRecord(b.getUuid()));
    for (int i = 0; i < 300 && cls.getUnackedAlarmCount() > 0; i++) Thread.sleep(10);
    assertEquals(0, cls.getUnackedAlarmCount());
    // The record is acked but still offnormal, so it stays open.
    assertEquals(1, cls.getOpenAlarmCount());

    // A negative count is read back as 0.
    cls.setUnackedAlarmCount(-1);
    assertEquals(0, cls.getUnackedAlarmCount());
  }

  @Test
  void classAckRequiredBitsApplyToTheRecord() throws Exception
  {
    // The class's ack-required bits override the record's own flag: this offnormal record asks for
    // an ack but is stored without one.
    cls.setAckRequired(BAlarmTransitionBits.make(2));
    start();
    BAlarmRecord a = alarm(BSourceState.offnormal, BAckState.unacked);
    a.setAckRequired(true);
    await(cls.post(BAlarmClass.routeAlarm, a, null));
    assertFalse(service.getAlarmDb().getRecord(a.getUuid()).getAckRequired());
  }

  @Test
  void failedRouteIsNoSuccess() throws Exception
  {
    BAlarmClass bad = new BAlarmClass() { public void doRouteAlarm(BAlarmRecord a) { throw new BajaRuntimeException("failed"); } };
    AlarmClassRouteAlarmInvocation inv = new AlarmClassRouteAlarmInvocation(bad, alarm(BSourceState.offnormal, BAckState.unacked), null);
    // run rethrows the routing failure, and success() then reports false.
    assertThrows(BajaRuntimeException.class, inv::run);
    assertFalse(inv.success());
  }

  @Test
  void queuedRoutesOfOneUuidAreCoalesced()
  {
    service.add("c", cls);
    BAlarmClass other = new BAlarmClass();
    service.add("other", other);
    BAlarmRecord a = alarm(BSourceState.offnormal, BAckState.unacked);
    // The station is not started yet, so enqueued invocations stay pending unless they are merged.
    javax.baja.util.Queue q = (javax.baja.util.Queue)service.fw(601);

    // coalescing on: same class and uuid merge, another class does not
    AlarmClassRouteAlarmInvocation first = AlarmClassRouteAlarmInvocation.make(cls, BAlarmClass.routeAlarm, a, null);
    AlarmClassRouteAlarmInvocation second = AlarmClassRouteAlarmInvocation.make(cls, BAlarmClass.routeAlarm, a, null);
    AlarmClassRouteAlarmInvocation third = AlarmClassRouteAlarmInvocation.make(other, BAlarmClass.routeAlarm, a, null);
    q.enqueue(first);
    q.enqueue(second);
    q.enqueue(third);
    assertFalse(first.isFinished());
    // The second invocation for the same class and uuid merges into the first and is finished at
    // once, while the one for another class stays queued.
    assertTrue(second.isFinished());
    assertFalse(third.isFinished());

    // coalescing off: matched on uuid alone
    station.add("AlarmService", service);
    station.start();
    service.setBoolean(BAlarmService.coalesceAlarms, false, null);
    AlarmClassRouteAlarmInvocation fourth = AlarmClassRouteAlarmInvocation.make(cls, BAlarmClass.routeAlarm, a, null);
    // With coalescing off, make returns the uuid-only invocation type.
    assertEquals("CoalesceUuidOnlyInvocation", fourth.getClass().getSimpleName());
    javax.baja.util.Queue fresh = new javax.baja.util.Queue();
    fresh.enqueue(AlarmClassRouteAlarmInvocation.make(other, BAlarmClass.routeAlarm, a, null));
    fresh.enqueue(fourth);
    // In a new queue, this invocation merges with a queued route of the same uuid even though that
    // route is for another class.
    assertTrue(fourth.isFinished());
  }
}
