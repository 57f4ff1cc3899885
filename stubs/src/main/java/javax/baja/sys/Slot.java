/* Stand-in of the framework (stubs/): a slot, named by Sys.loadType after its static field. */
package javax.baja.sys;

public abstract class Slot
{
  Slot(int flags, BFacets facets)
  {
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  public String getName() { return name; }
  public int getDefaultFlags() { return flags; }
  public BFacets getFacets() { return facets; }
  public String toString() { return name; }

  String name;
  private final int flags;
  private final BFacets facets;
}
