/* Stand-in of the framework (stubs/): a folder's topic that mirrors an inner component's topic through a link; what the inner topic fires, the folder fires under this slot's name. */
package javax.baja.util;

import javax.baja.sys.BLink;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BCompositeTopic
  extends BStruct
{
  public static final Property link = newProperty(0, (BLink)null, null);

  public Mirror getMirror()
  {
    Mirror m = new Mirror();
    m.link = (BLink)get(link);
    return m;
  }

  public static class Mirror
  {
    public BLink link;
  }
}
