/* Stand-in of the framework (stubs/): a value with property slots, kept by slot name. */
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BComplex
  extends BValue
{
  protected BComplex()
  {
    // complex defaults are copied at once, so each instance owns its children
    Type t = getType();
    if (t != null)
      for (Property p : t.getProperties())
        if (p.getDefaultValue() instanceof BComplex) store(p.getName(), p.getDefaultValue().newCopy());
  }

////////////////////////////////////////////////////////////////
// Slot factories
////////////////////////////////////////////////////////////////

  public static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(flags, def, facets); }
  public static Property newProperty(int flags, boolean def, BFacets facets) { return new Property(flags, BBoolean.make(def), facets); }
  public static Property newProperty(int flags, int def, BFacets facets) { return new Property(flags, BInteger.make(def), facets); }
  public static Property newProperty(int flags, String def, BFacets facets) { return new Property(flags, BString.make(def), facets); }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  /** The slot of that name: a frozen slot of the type or a dynamic property. */
  public Slot getSlot(String name)
  {
    Slot s = dynamic.get(name);
    if (s == null && getType() != null) s = getType().getSlot(name);
    return s;
  }

  public BValue get(Property p) { return get(p.getName()); }

  public BValue get(String name)
  {
    BValue v = values.get(name);
    if (v != null) return v;
    Slot s = getSlot(name);
    if (!(s instanceof Property)) return null;
    v = ((Property)s).getDefaultValue();
    if (v instanceof BComplex) store(name, v = v.newCopy());
    return v;
  }

  public void set(Property p, BValue v) { set(p, v, null); }

  public void set(Property p, BValue v, Context cx)
  {
    Slot own = getSlot(p.getName());
    store(p.getName(), v);
    changed(own instanceof Property ? (Property)own : p, cx);
  }

  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public String getString(Property p) { return ((BString)get(p)).getString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public Property[] getPropertiesArray()
  {
    List<Property> list = new ArrayList<>();
    if (getType() != null) list.addAll(List.of(getType().getProperties()));
    list.addAll(dynamic.values());
    return list.toArray(new Property[list.size()]);
  }

  /** Slots are loaded when the complex is made. */
  public BComplex loadSlots() { return this; }

  public SlotCursor getProperties() { return new SlotCursor(this, getPropertiesArray()); }

  public int getFlags(Slot s)
  {
    Integer f = flags.get(s.getName());
    return f == null ? s.getDefaultFlags() : f;
  }

  public void setFlags(Slot s, int f) { flags.put(s.getName(), f); }

  /** Called after a property is set. */
  public void changed(Property p, Context cx) {}

  /** The name of the slot that holds this value in its parent. */
  public String getName() { return name; }

  public BComplex getParent() { return parent; }

  void addDynamic(String name, BValue v)
  {
    dynamic.put(name, new Property(name, v));
    store(name, v);
  }

  void removeDynamic(String name)
  {
    dynamic.remove(name);
    BValue v = values.remove(name);
    if (v instanceof BComplex) ((BComplex)v).parent = null;
  }

  private void store(String name, BValue v)
  {
    values.put(name, v);
    if (v instanceof BComplex)
    {
      ((BComplex)v).parent = this;
      ((BComplex)v).name = name;
    }
  }

////////////////////////////////////////////////////////////////
// Copy and compare
////////////////////////////////////////////////////////////////

  public BValue newCopy()
  {
    try
    {
      java.lang.reflect.Constructor<? extends BComplex> c = getClass().getDeclaredConstructor();
      c.setAccessible(true);
      BComplex copy = c.newInstance();
      copy.values.clear();
      copy.flags.putAll(flags);
      for (Map.Entry<String, BValue> e : values.entrySet())
      {
        if (dynamic.containsKey(e.getKey())) copy.addDynamic(e.getKey(), e.getValue().newCopy());
        else copy.store(e.getKey(), e.getValue().newCopy());
      }
      return copy;
    }
    catch (ReflectiveOperationException e)
    {
      throw new BajaRuntimeException(e);
    }
  }

  final Map<String, BValue> values = new LinkedHashMap<>();
  private final Map<String, Property> dynamic = new LinkedHashMap<>();
  private final Map<String, Integer> flags = new HashMap<>();
  private BComplex parent;
  private String name;
}
