/* Stand-in of the framework (stubs/): an immutable map of names to values, also usable as a context. */
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets
  extends BSimple
  implements Context
{
  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());

  public static BFacets make(String[] keys, BObject[] values)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) m.put(keys[i], values[i]);
    return new BFacets(m);
  }

  public static BFacets make(String key, BObject value) { return make(new String[] { key }, new BObject[] { value }); }
  public static BFacets make(String key, String value) { return make(key, BString.make(value)); }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2)
  {
    return make(new String[] { k1, k2 }, new BObject[] { v1, v2 });
  }

  /** Merges two facets; where both have a key, b's value wins. */
  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    if (a != null) m.putAll(a.map);
    if (b != null) m.putAll(b.map);
    return new BFacets(m);
  }

  /** Adds or replaces one key. */
  public static BFacets make(BFacets a, String key, BObject value) { return make(a, make(key, value)); }

  private BFacets(Map<String, BObject> map) { this.map = map; }

  public BObject get(String key) { return map.get(key); }

  public String gets(String key, String def)
  {
    BObject v = map.get(key);
    return v == null ? def : v.toString();
  }

  public String[] list() { return map.keySet().toArray(new String[map.size()]); }

  /** Each entry as key, type spec and encoded value, split by control characters. */
  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
      s.append(e.getKey()).append(US).append(e.getValue().getType()).append(US).append(((BSimple)e.getValue()).encodeToString()).append(RS);
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    for (String entry : s.split(RS))
    {
      if (entry.isEmpty()) continue;
      String[] p = entry.split(US, 3);
      m.put(p[0], prototype(Sys.getType(p[1]).getTypeClass()).decodeFromString(p[2]));
    }
    return new BFacets(m);
  }

  /** A constant of a simple's class, to decode with. */
  private static BSimple prototype(Class<?> cls)
  {
    for (java.lang.reflect.Field f : cls.getDeclaredFields())
    {
      if (f.getType() != cls || !java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
      try
      {
        f.setAccessible(true);
        return (BSimple)f.get(null);
      }
      catch (IllegalAccessException e)
      {
        throw new BajaRuntimeException(e);
      }
    }
    throw new BajaRuntimeException("cannot decode " + cls);
  }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }
  public int hashCode() { return map.hashCode(); }
  public String toString() { return map.toString(); }

  private static final String US = "\u001f", RS = "\u001e";
  private final Map<String, BObject> map;
}
