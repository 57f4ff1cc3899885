/* Stand-in of the framework (stubs/): a type, its module name and its frozen slots. */
package javax.baja.sys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Type
{
  Type(Class<?> cls, String module, Type superType)
  {
    this.cls = cls;
    this.module = module;
    String n = cls.getSimpleName();
    this.name = n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
    if (superType != null) slots.putAll(superType.slots);
  }

  public String getTypeName() { return name; }
  public Class<?> getTypeClass() { return cls; }
  public String toString() { return module + ":" + name; }
  public Type getTypeInfo() { return this; }

  /** True if this type is the given type or one of its subtypes. */
  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }

  public Slot getSlot(String name) { return slots.get(name); }

  public Property[] getProperties()
  {
    List<Property> list = new ArrayList<>();
    for (Slot s : slots.values())
      if (s instanceof Property) list.add((Property)s);
    return list.toArray(new Property[list.size()]);
  }

  final Map<String, Slot> slots = new LinkedHashMap<>();
  private final Class<?> cls;
  private final String module;
  private final String name;
}
