/* Stand-in of the framework (stubs/): the station's clock, and periodic action calls on a timer thread of its own. */
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Clock
{
  public static BAbsTime time() { return BAbsTime.now(); }

  /** Invokes the action on the target every period, the first time one period from now. */
  public static Ticket schedulePeriodically(BComponent target, BRelTime period, Action action, BValue arg)
  {
    long ms = Math.max(1, period.getMillis());
    return new Ticket(timer.scheduleAtFixedRate(() ->
    {
      try { target.invoke(action, arg, null); }
      catch (RuntimeException e) { e.printStackTrace(); }
    }, ms, ms, TimeUnit.MILLISECONDS));
  }

  public static class Ticket
  {
    Ticket(ScheduledFuture<?> f) { this.f = f; }

    public void cancel() { f.cancel(false); }

    private final ScheduledFuture<?> f;
  }

  // the timer's thread belongs to no caller's thread group
  private static final ThreadGroup top;
  static
  {
    ThreadGroup g = Thread.currentThread().getThreadGroup();
    while (g.getParent() != null) g = g.getParent();
    top = g;
  }
  private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r ->
  {
    Thread t = new Thread(top, r, "Clock");
    t.setDaemon(true);
    return t;
  });
}
