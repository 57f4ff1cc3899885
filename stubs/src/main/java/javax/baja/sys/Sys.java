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

  /**
   * The type of a spec "module:Name": a loaded type, or the class of that name in
   * one of the module's packages.
   */
  public static synchronized Type getType(String spec)
  {
    Type t = specs.get(spec);
    if (t != null) return t;
    String[] p = spec.split(":");
    for (String pkg : PACKAGES.getOrDefault(p[0], new String[0]))
      for (String n : new String[] { pkg + ".B" + p[1], pkg + "." + p[1] })
      {
        try { return loadType(Class.forName(n)); }
        catch (ClassNotFoundException e) {}
      }
    throw new BajaRuntimeException("unknown type " + spec);
  }

  /**
   * The first running component of the given type in the current station: the
   * station this thread works for, else the first station started.
   */
  public static BComponent getService(Type type)
  {
    BStation st = getStation();
    BComponent s = st == null ? null : find(st, type);
    if (s == null) throw new ServiceNotFoundException(type.toString());
    return s;
  }

  /** The station this thread works for, else the first station started. */
  public static BStation getStation()
  {
    return current.get() != null ? current.get() : station;
  }

  /** The station a component is mounted in, or null. */
  public static BStation stationOf(BObject obj)
  {
    BComplex c = obj instanceof BComplex ? (BComplex)obj : null;
    while (c != null && !(c instanceof BStation)) c = c.getParent();
    return (BStation)c;
  }

  /**
   * Makes this thread, and the threads it starts, work for the station of the
   * object until the returned value is run.
   */
  public static Runnable enter(BObject obj)
  {
    BStation old = current.get(), st = stationOf(obj);
    if (st != null) current.set(st);
    return () -> current.set(old);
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

  /** The module of that name. */
  public static BModule getModule(String name) { return new BModule(name); }

  private static String moduleOf(Class<?> cls)
  {
    String p = cls.getPackage().getName();
    if (p.startsWith("javax.baja.alarm") || p.startsWith("com.tridium.alarm")) return "alarm";
    if (cls.getSimpleName().startsWith("Niagara")) return "niagaraDriver";
    return "baja";
  }

  private static final Map<String, String[]> PACKAGES = Map.of(
    "alarm", new String[] { "javax.baja.alarm", "javax.baja.alarm.ext", "com.tridium.alarm" },
    "niagaraDriver", new String[] { "com.tridium.fox.sys" },
    "baja", new String[] { "javax.baja.sys", "javax.baja.user" });
  private static final InheritableThreadLocal<BStation> current = new InheritableThreadLocal<>();

  static BStation station;
  private static final Map<Class<?>, Type> types = new HashMap<>();
  private static final Map<String, Type> specs = new HashMap<>();
}
