/* Stand-in of the framework (stubs/): the user cancelled a login. */
package javax.baja.security;

public class CancelledAuthenticationException
  extends AuthenticationException
{
  public CancelledAuthenticationException(String realm) { super(realm, null); }
}
