/* Stand-in of the framework (stubs/): a work queue; an item equal to a queued coalesceable one is merged with it. */
package javax.baja.util;

import java.util.LinkedList;
import java.util.ListIterator;

public class Queue
{
  public synchronized void enqueue(Object item)
  {
    if (item instanceof ICoalesceable)
    {
      for (ListIterator<Object> it = list.listIterator(); it.hasNext();)
      {
        Object queued = it.next();
        if (queued instanceof ICoalesceable && item.equals(queued))
        {
          it.set(((ICoalesceable)item).coalesce((ICoalesceable)queued));
          return;
        }
      }
    }
    list.add(item);
    notifyAll();
  }

  /** The next item, or null if none came within the timeout. */
  public synchronized Object dequeue(long timeout)
    throws InterruptedException
  {
    if (list.isEmpty()) wait(timeout);
    return list.isEmpty() ? null : list.removeFirst();
  }

  private final LinkedList<Object> list = new LinkedList<>();
}
