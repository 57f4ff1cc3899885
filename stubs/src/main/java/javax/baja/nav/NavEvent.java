/* Stand-in of the framework (stubs/): a change of the nav tree. */
package javax.baja.nav;

public class NavEvent
{
}
