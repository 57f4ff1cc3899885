/* Stand-in of the framework (stubs/): what an ord resolved to. */
package javax.baja.naming;

import javax.baja.sys.BObject;

public class OrdTarget
{
  OrdTarget(BObject obj) { this.obj = obj; }

  public BObject get() { return obj; }

  private final BObject obj;
}
