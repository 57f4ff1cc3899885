/* Stand-in of the framework (stubs/): an image by its ord; an icon's image is its base image. */
package javax.baja.gx;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;
import javax.baja.sys.BSimple;

public final class BImage
  extends BSimple
{
  public static BImage make(String ord) { return new BImage(ord); }
  public static BImage make(BIcon icon) { return new BImage(icon.toString().split("\n")[0]); }
  public static BImage make(BOrd ord) { return new BImage(ord.toString()); }

  private BImage(String ord) { this.ord = ord; }

  public String toString() { return ord; }

  private final String ord;
}
