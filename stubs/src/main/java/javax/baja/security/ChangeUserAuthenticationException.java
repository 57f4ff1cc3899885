/* Stand-in of the framework (stubs/): the user asked to log in as someone else. */
package javax.baja.security;

public class ChangeUserAuthenticationException
  extends AuthenticationException
{
  public ChangeUserAuthenticationException(String realm) { super(realm, null); }
}
