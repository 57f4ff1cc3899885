/* Stand-in of the framework (stubs/): a value that a slot can hold. */
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  /** Simples are immutable, so they are their own copy. */
  public BValue newCopy() { return this; }
}
