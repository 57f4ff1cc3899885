/* Stand-in of the framework (stubs/): the result of a posted action. */
package javax.baja.util;

public interface IFuture
{
  boolean isFinished();
}
