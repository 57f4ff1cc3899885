/* Stand-in of the framework (stubs/): the root of all framework objects. */
package javax.baja.sys;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public String toString(Context cx) { return toString(); }

  public boolean equivalent(Object obj) { return equals(obj); }
}
