/* Stand-in of the framework (stubs/): a complex value with property slots only. */
package javax.baja.sys;

public abstract class BStruct
  extends BComplex
{
}
