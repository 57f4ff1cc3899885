/*
 * Tests a recipient's accept filter and how it resolves its subscriptions. The first test changes
 * one rule at a time on a Recorder and restores the default after each. It shows that the day, the
 * time range, the transition and the ack rule can each reject a record. The second test puts a
 * class inside a folder that exposes it through a composite topic. It then checks the subscribed
 * class names, a route from end to end, and routing an ack back to the database.
 */
package javax.baja.alarm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.util.BCompositeTopic;
import javax.baja.util.BDaysOfWeekBits;
import javax.baja.util.BTimeRange;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RecipientTest
{
  final BStation station = new BStation();
  final AlarmClassTest.Recorder rec = new AlarmClassTest.Recorder();

  @AfterEach
  void stop() { station.stop(); }

  @Test
  void acceptChecksDayTimeTransitionAndAckRule()
  {
    BAlarmRecord a = new BAlarmRecord();
    a.setSourceState(BSourceState.offnormal);
    assertTrue(rec.accept(a));

    // Maps the timestamp's weekday index to a day tag, taking index 0 as Sunday, as the list is
    // ordered.
    String today = List.of("sun", "mon", "tue", "wed", "thu", "fri", "sat").get(a.getTimestamp().getWeekday());
    rec.setDaysOfWeek((BDaysOfWeekBits)BDaysOfWeekBits.DEFAULT.decodeFromString(today));
    assertTrue(rec.accept(a));
    // Any day other than today must reject the record.
    rec.setDaysOfWeek((BDaysOfWeekBits)BDaysOfWeekBits.DEFAULT.decodeFromString(today.equals("sun") ? "mon" : "sun"));
    assertFalse(rec.accept(a));
    rec.setDaysOfWeek(BDaysOfWeekBits.DEFAULT);

    a.setTimestamp((BAbsTime)BAbsTime.NULL.decodeFromString("2026-01-05T10:30:00Z"));
    rec.setTimeRange((BTimeRange)new BTimeRange().decodeFromString("00:00-00:01"));
    // Whether 10:30Z falls in the first minute of the day depends on the local time zone, so the
    // expected result is computed the same way.
    boolean early = a.getTimestamp().getTimeOfDayMillis() < 60000;
    assertEquals(early, rec.accept(a));
    rec.setTimeRange(new BTimeRange());

    // An offnormal record is rejected when only fault and normal transitions are allowed.
    rec.setTransitions((BAlarmTransitionBits)BAlarmTransitionBits.ALL.decodeFromString("fault normal"));
    assertFalse(rec.accept(a));
    rec.setTransitions(BAlarmTransitionBits.ALL);

    // with routeAcks off, an acked alarm passes only if it went normal after the ack
    rec.setRouteAcks(false);
    a.setAckState(BAckState.acked);
    a.setAckTime(BAbsTime.make(2000));
    // The ack is at 2000 and there is no normal time yet, so the record is rejected. A normal time
    // of 1000 comes before the ack and is also rejected, while 3000 passes.
    assertFalse(rec.accept(a));
    a.setNormalTime(BAbsTime.make(1000));
    assertFalse(rec.accept(a));
    a.setNormalTime(BAbsTime.make(3000));
    assertTrue(rec.accept(a));
  }

  @Test
  void subscribedClassesAndAlarmsThroughFolderTopics() throws Exception
  {
    BAlarmService service = new BAlarmService();
    BAlarmClass direct = new BAlarmClass(), inner = new BAlarmClass();
    BAlarmClassFolder folder = new BAlarmClassFolder();
    service.add("direct", direct);
    folder.add("inner", inner);
    BCompositeTopic topic = new BCompositeTopic();
    // The folder's innerAlarm topic forwards inner's alarm topic, so linking to it subscribes rec
    // to inner.
    topic.set(BCompositeTopic.link, new BLink(inner, "alarm", "innerAlarm"));
    folder.add("innerAlarm", topic);
    service.add("folder", folder);
    rec.add("l1", new BLink(direct, "alarm", "routeAlarm"));
    rec.add("l2", new BLink(folder, "innerAlarm", "routeAlarm"));
    rec.add("l3", new BLink(direct, "escalatedAlarm2", "routeAlarm"));
    station.add("AlarmService", service);
    station.add("rec", rec);
    station.start();

    // inner is listed through the folder topic, and direct through its own topic.
    assertArrayEquals(new String[] { "direct", "inner" }, rec.getSubscribedAlarmClasses());
    assertArrayEquals(new String[] { "direct" }, rec.getSubscribedEscalatedAlarmClasses(2));
    // No link is made to a level 4 topic, so no class matches.
    assertEquals(0, rec.getSubscribedEscalatedAlarmClasses(4).length);

    BAlarmRecord a = new BAlarmRecord();
    a.setSourceState(BSourceState.offnormal);
    a.setAckState(BAckState.unacked);
    AlarmClassTest.await(inner.post(BAlarmClass.routeAlarm, a, null));
    // The record arrives exactly once, through the folder topic.
    assertEquals(List.of(a.getUuid() + " rec"), rec.got);

    // an ack routed to the recipient acks the stored record through the service
    rec.routeAlarmAck(service.getAlarmDb().getRecord(a.getUuid()));
    for (int i = 0; i < 300 && !service.getAlarmDb().getRecord(a.getUuid()).isAcknowledged(); i++) Thread.sleep(10);
    assertTrue(service.getAlarmDb().getRecord(a.getUuid()).isAcknowledged());
  }
}
