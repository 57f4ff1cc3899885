/* Stand-in of the framework (stubs/): a forward cursor over values. */
package javax.baja.sys;

public interface Cursor<T>
  extends AutoCloseable
{
  boolean next();
  T get();
  default void close() {}
}
