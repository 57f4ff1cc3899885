/* Stand-in of the framework (stubs/): a login failure with its cause, fit to show the user. */
package com.tridium.authn;

public class GenericReportableAuthenticationException
  extends Exception
{
  public GenericReportableAuthenticationException(LoginFailureCause cause)
  {
    super(String.valueOf(cause));
    this.cause = cause;
  }

  public LoginFailureCause getLoginFailureCause() { return cause; }

  private final LoginFailureCause cause;
}
