/* Stand-in of the framework (stubs/): a host by its name, what an ip: ord resolves to. */
package javax.baja.naming;

import javax.baja.sys.BObject;

public class BHost
  extends BObject
{
  public BHost(String name) { this.name = name; }

  public String getHostName() { return name; }

  private final String name;
}
