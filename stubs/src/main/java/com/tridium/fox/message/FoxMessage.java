/* Stand-in of the framework (stubs/): a fox message: named strings and nested messages, in order. */
package com.tridium.fox.message;

import java.util.ArrayList;
import java.util.List;

public class FoxMessage
  extends FoxTuple
{
  public FoxMessage(String name) { super(name); }

  public void add(String name, String value) { items.add(new Object[] { name, value }); }
  public void add(String name, FoxMessage value) { items.add(new Object[] { name, value }); }

  /** The first string of that name, or null. */
  public String getString(String name)
  {
    for (Object[] i : items) if (i[0].equals(name) && i[1] instanceof String) return (String)i[1];
    return null;
  }

  /** The first message of that name, or null. */
  public FoxMessage getMessage(String name)
  {
    FoxTuple[] all = list(name);
    return all.length == 0 ? null : (FoxMessage)all[0];
  }

  /** The messages of that name. */
  public FoxTuple[] list(String name)
  {
    List<FoxTuple> r = new ArrayList<>();
    for (Object[] i : items) if (i[0].equals(name) && i[1] instanceof FoxMessage) r.add((FoxMessage)i[1]);
    return r.toArray(new FoxTuple[r.size()]);
  }

  private final List<Object[]> items = new ArrayList<>();
}
