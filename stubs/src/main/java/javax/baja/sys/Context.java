/* Stand-in of the framework (stubs/): the context of a call. */
package javax.baja.sys;

public interface Context
{
}
