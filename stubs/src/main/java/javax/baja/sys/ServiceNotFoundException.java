/* Stand-in of the framework (stubs/): no running service of the asked type. */
package javax.baja.sys;

public class ServiceNotFoundException
  extends BajaRuntimeException
{
  public ServiceNotFoundException(String msg) { super(msg); }
}
