/* Stand-in of the framework (stubs/): a growable typed array. */
package javax.baja.nre.util;

import java.util.ArrayList;

public class Array<T>
{
  public Array(Class<T> type) { this.type = type; }

  public synchronized void add(T t) { list.add(t); }
  public synchronized boolean contains(Object o) { return list.contains(o); }
  public synchronized void remove(Object o) { list.remove(o); }
  public synchronized int size() { return list.size(); }
  public synchronized T get(int i) { return list.get(i); }
  public synchronized void clear() { list.clear(); }

  /** A copy as an array of the element type. */
  @SuppressWarnings("unchecked")
  public synchronized T[] array() { return list.toArray((T[])java.lang.reflect.Array.newInstance(type, list.size())); }

  public Object trim() { return array(); }

  private final Class<T> type;
  private final ArrayList<T> list = new ArrayList<>();
}
