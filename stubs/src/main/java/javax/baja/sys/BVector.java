/* Stand-in of the framework (stubs/): a container of child values, in the order added. */
package javax.baja.sys;

public class BVector
  extends BComponent
{
  /** Removes every child. */
  public void removeAll()
  {
    for (Property p : getPropertiesArray()) remove(p.getName());
  }
}
