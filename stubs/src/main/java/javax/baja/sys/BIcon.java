/* Stand-in of the framework (stubs/): an icon named by its image ords; nothing is drawn. */
package javax.baja.sys;

public final class BIcon
  extends BSimple
{
  public static BIcon make(String ord) { return new BIcon(ord); }
  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }
  public static BIcon make(BIcon base, BIcon badge) { return new BIcon(base.ords + "\n" + badge.ords); }

  private BIcon(String ords) { this.ords = ords; }

  public String toString() { return ords; }

  private final String ords;
}
