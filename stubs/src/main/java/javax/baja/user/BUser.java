/* Stand-in of the framework (stubs/): a station user with its permissions and per-component grants. */
package javax.baja.user;

import java.util.Map;
import java.util.WeakHashMap;

import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUser
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property password = newProperty(0, "", null);
  public static final Property permissions = newProperty(0, BPermissions.none, null);

  public boolean getEnabled() { return getBoolean(enabled); }
  public BPermissions getPermissions() { return (BPermissions)get(permissions); }
  public String getUsername() { return getName(); }

  public static final Type TYPE = Sys.loadType(BUser.class);
  public Type getType() { return TYPE; }

  /** Grants the permissions on one component, as the host's security setup does. */
  public void grant(BComponent c, BPermissions p) { grants.put(c, p); }

  /** The user's permissions on c: all for a super user, else what was granted. */
  public BPermissions getPermissionsFor(BComponent c)
  {
    if (getPermissions().isSuperUser()) return getPermissions();
    BPermissions g = grants.get(c);
    return g == null ? BPermissions.none : g;
  }

  /** Throws unless the user is a super user or was granted p on c. */
  public void check(BComponent c, BPermissions p)
  {
    if (!getPermissionsFor(c).includes(p)) throw new PermissionException(getName() + " lacks " + p + " on " + (c == null ? null : c.getName()));
  }

  private final Map<BComponent, BPermissions> grants = new WeakHashMap<>();
}
