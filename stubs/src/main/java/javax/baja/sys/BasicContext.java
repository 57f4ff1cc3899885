/* Stand-in of the framework (stubs/): a context of facets over a base context. */
package javax.baja.sys;

import javax.baja.user.BUser;

public class BasicContext
  implements Context
{
  public BasicContext(Context base, BFacets facets)
  {
    // Facets are dropped in this stub, unlike the framework's BasicContext, which keeps them.
    this.base = base;
  }

  public BUser getUser() { return base == null ? null : base.getUser(); }

  private final Context base;
}
