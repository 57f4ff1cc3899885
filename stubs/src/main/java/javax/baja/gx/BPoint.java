/* Stand-in of the framework (stubs/): a point on the screen, encoded "x,y". */
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BPoint
  extends BSimple
{
  public static final BPoint DEFAULT = make(0, 0);

  public static BPoint make(double x, double y) { return new BPoint(x, y); }

  private BPoint(double x, double y)
  {
    this.x = x;
    this.y = y;
  }

  public double x() { return x; }
  public double y() { return y; }

  public String toString() { return x + "," + y; }

  public BObject decodeFromString(String s)
  {
    String[] p = s.split(",");
    return make(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
  }

  private final double x, y;
}
