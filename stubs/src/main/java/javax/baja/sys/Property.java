/* Stand-in of the framework (stubs/): a property slot with its default value. */
package javax.baja.sys;

public class Property
  extends Slot
{
  Property(int flags, BValue def, BFacets facets)
  {
    super(flags, facets);
    this.def = def;
  }

  Property(String name, BValue def)
  {
    this(0, def, null);
    this.name = name;
  }

  public BValue getDefaultValue() { return def; }

  /** The type of the value the property holds. */
  public Type getType() { return def == null ? null : def.getType(); }

  private final BValue def;
}
