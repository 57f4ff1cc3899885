/* Stand-in of the framework (stubs/): the station's clock. */
package javax.baja.sys;

public final class Clock
{
  public static BAbsTime time() { return BAbsTime.now(); }
}
