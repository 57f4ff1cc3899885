/* Stand-in of the framework (stubs/): an immutable value that encodes to and from a string. */
package javax.baja.sys;

public abstract class BSimple
  extends BValue
{
  public String encodeToString() { return toString(); }

  public BObject decodeFromString(String s)
  {
    throw new UnsupportedOperationException("decode " + getClass().getSimpleName());
  }
}
