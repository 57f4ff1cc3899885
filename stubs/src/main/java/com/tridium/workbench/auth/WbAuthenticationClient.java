/* Stand-in of the framework (stubs/): the login dialog of the workbench, asked through the text shell. */
package com.tridium.workbench.auth;

import javax.baja.security.AuthenticationException;
import javax.baja.security.BICredentials;
import javax.baja.security.CancelledAuthenticationException;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class WbAuthenticationClient
{
  public WbAuthenticationClient(BWidget owner) { this.owner = owner; }

  /** Put before the realm name of saved credentials. */
  public String getRealmPrefix() { return ""; }

  /** The failure of the last try, shown with the next login. */
  public void setException(AuthenticationException e) { this.e = e; }

  /** Asks for a user name and password. */
  public BICredentials login(String realm)
    throws CancelledAuthenticationException
  {
    String title = "Login " + getRealmPrefix() + realm + (e == null ? "" : " (" + e.getMessage() + ")");
    String user = BDialog.prompt(owner, title, "user name", 20);
    String password = user == null ? null : BDialog.prompt(owner, title, "password", 20);
    if (password == null) throw new CancelledAuthenticationException(realm);
    return new BICredentials()
    {
      public String getUsername() { return user; }
      public String getPassword() { return password; }
    };
  }

  private final BWidget owner;
  private AuthenticationException e;
}
