/* Stand-in of the framework (stubs/): a queued action call. */
package javax.baja.util;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public class Invocation
  implements Runnable, ICoalesceable
{
  public Invocation(BComponent instance, Action action, BValue argument, Context context)
  {
    this.instance = instance;
    this.action = action;
    this.argument = argument;
    this.context = context;
    this.hashCode = instance.hashCode() ^ action.hashCode();
  }

  public BValue getArgument() { return argument; }

  /** Runs the action's do<Name> method. */
  public void run() { instance.doInvoke(action, argument, context); }

  /** The queued item is kept. */
  public ICoalesceable coalesce(ICoalesceable queuedItem) { return queuedItem; }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof Invocation)) return false;
    Invocation o = (Invocation)obj;
    return instance == o.instance && action == o.action && java.util.Objects.equals(argument, o.argument);
  }

  public int hashCode() { return hashCode; }

  protected BComponent instance;
  protected Action action;
  protected BValue argument;
  protected Context context;
  protected int hashCode;
}
