/* Stand-in of the framework (stubs/): hears changes of the nav tree. */
package javax.baja.nav;

public interface NavListener
{
  void navEvent(NavEvent event);
}
