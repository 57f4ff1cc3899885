/* Stand-in of the framework (stubs/): a session through which a station's components are reached. */
package javax.baja.sys;

public interface BISession
{
  boolean isConnected();
}
