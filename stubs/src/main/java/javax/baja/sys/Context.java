/* Stand-in of the framework (stubs/): the context of a call. */
package javax.baja.sys;

import javax.baja.user.BUser;

public interface Context
{
  /** The user of the call, or null. */
  default BUser getUser() { return null; }
}
