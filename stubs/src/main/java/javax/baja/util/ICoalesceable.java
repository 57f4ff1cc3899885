/* Stand-in of the framework (stubs/): an item that a Queue may merge with an equal queued one. */
package javax.baja.util;

public interface ICoalesceable
{
  /** Returns the item to keep in the queue in place of the queued one. */
  ICoalesceable coalesce(ICoalesceable queuedItem);
}
