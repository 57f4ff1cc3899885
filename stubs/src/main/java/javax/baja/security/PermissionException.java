/* Stand-in of the framework (stubs/): a user lacks a permission. */
package javax.baja.security;

public class PermissionException
  extends RuntimeException
{
  public PermissionException(String msg) { super(msg); }
}
