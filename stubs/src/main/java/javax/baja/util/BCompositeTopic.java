/* Stand-in of the framework (stubs/): a folder's topic that mirrors a link to an inner component's topic. */
package javax.baja.util;

import javax.baja.sys.BLink;
import javax.baja.sys.BStruct;

public class BCompositeTopic
  extends BStruct
{
  public BCompositeTopic(BLink link) { mirror.link = link; }

  public Mirror getMirror() { return mirror; }

  public static class Mirror
  {
    public BLink link;
  }

  private final Mirror mirror = new Mirror();
}
