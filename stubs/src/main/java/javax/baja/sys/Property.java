/* Stand-in of the framework (stubs/): a property slot with its default value. */
package javax.baja.sys;

import javax.baja.nre.util.TextUtil;

public class Property
  extends Slot
{
  Property(int flags, BValue def, BFacets facets)
  {
    super(flags);
    // This stub drops the facets, unlike framework slots, which keep theirs.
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

  /** The name made friendly: "sourceState" shows as "Source State". */
  public String getDefaultDisplayName(Context cx) { return TextUtil.toFriendly(getName()); }

  private final BValue def;
}
