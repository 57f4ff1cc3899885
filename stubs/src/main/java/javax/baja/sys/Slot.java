/* Stand-in of the framework (stubs/): a slot, named by Sys.loadType after its static field. */
package javax.baja.sys;

public abstract class Slot
{
  Slot(int flags)
  {
    this.flags = flags;
  }

  public String getName() { return name; }
  public int getDefaultFlags() { return flags; }
  public String toString() { return name; }

  String name;
  private final int flags;
}
