/* Stand-in of the framework (stubs/): an ord that does not resolve. */
package javax.baja.naming;

public class UnresolvedException
  extends RuntimeException
{
  public UnresolvedException(String msg) { super(msg); }
}
