/* Stand-in of the framework (stubs/): a login to a realm failed. */
package javax.baja.security;

import com.tridium.authn.GenericReportableAuthenticationException;
import com.tridium.authn.LoginFailureCause;

public class AuthenticationException
  extends Exception
{
  public AuthenticationException(String realm, GenericReportableAuthenticationException cause)
  {
    super(realm + ": " + (cause == null ? "login failed" : cause.getMessage()), cause);
    this.realm = realm;
  }

  public String getAuthenticationRealm() { return realm; }

  public LoginFailureCause getLoginFailureCause()
  {
    return getCause() == null ? null : ((GenericReportableAuthenticationException)getCause()).getLoginFailureCause();
  }

  private final String realm;
}
