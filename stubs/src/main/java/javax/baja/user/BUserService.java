/* Stand-in of the framework (stubs/): the service whose children are the station's users. */
package javax.baja.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUserService
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BUserService.class);
  public Type getType() { return TYPE; }

  public BUser getAdmin() { return (BUser)get("admin"); }

  /** The enabled user of that name whose password matches, or null. */
  public BUser login(String name, String password)
  {
    BValue u = get(name);
    if (!(u instanceof BUser) || !((BUser)u).getEnabled() || !((BUser)u).getString(BUser.password).equals(password)) return null;
    return (BUser)u;
  }
}
