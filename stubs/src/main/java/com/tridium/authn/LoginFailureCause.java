/* Stand-in of the framework (stubs/): why a login failed. */
package com.tridium.authn;

public enum LoginFailureCause
{
  INVALID_CREDENTIALS,
  LOGIN_INTERFACE_NOT_SUPPORTED
}
