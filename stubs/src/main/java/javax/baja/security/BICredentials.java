/* Stand-in of the framework (stubs/): a user name and password. */
package javax.baja.security;

public interface BICredentials
{
  String getUsername();
  String getPassword();
}
