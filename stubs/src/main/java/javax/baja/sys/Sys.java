/* Stand-in of the framework (stubs/): the type registry and the station's services. */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class Sys
{
  /**
   * Builds the type of a class: the super type's slots first, then the slots of the
   * class's static fields, each named after its field; a slot of an inherited name
   * replaces the inherited one.
   */
  public static synchronized Type loadType(Class<?> cls)
  {
    Type t = types.get(cls);
    if (t != null) return t;
    Class<?> sup = cls.getSuperclass();
    Type superType = sup != null && BObject.class.isAssignableFrom(sup) ? loadType(sup) : null;
    t = new Type(cls, moduleOf(cls), superType);
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot s = (Slot)f.get(null);
        if (s == null) continue;
        if (s.name == null) s.name = f.getName();
        t.slots.put(s.name, s);
      }
      catch (IllegalAccessException e)
      {
        throw new BajaRuntimeException(e);
      }
    }
    types.put(cls, t);
    specs.put(t.toString(), t);
    return t;
  }

  /** The first running component of the given type in the running station. */
  public static BComponent getService(Type type)
  {
    BComponent s = station == null ? null : find(station, type);
    if (s == null) throw new ServiceNotFoundException(type.toString());
    return s;
  }

  private static BComponent find(BComponent c, Type type)
  {
    if (c.isRunning() && c.getType() != null && c.getType().is(type)) return c;
    for (BValue v : c.getChildren(BComponent.class))
    {
      BComponent found = find((BComponent)v, type);
      if (found != null) return found;
    }
    return null;
  }

  /** The module a class ships in. */
  public static BModule getModuleForClass(Class<?> cls) { return new BModule(moduleOf(cls)); }

  private static String moduleOf(Class<?> cls)
  {
    String p = cls.getPackage().getName();
    if (p.startsWith("javax.baja.alarm") || p.startsWith("com.tridium.alarm")) return "alarm";
    return "baja";
  }

  static BStation station;
  private static final Map<Class<?>, Type> types = new HashMap<>();
  private static final Map<String, Type> specs = new HashMap<>();
}
