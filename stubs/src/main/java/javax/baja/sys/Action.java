/* Stand-in of the framework (stubs/): an action slot, run by do<Name>. */
package javax.baja.sys;

public class Action
  extends Slot
{
  /**
   * The default argument and facets are dropped here, unlike Niagara, whose Action keeps them.
   */
  Action(int flags, BValue def, BFacets facets)
  {
    super(flags);
  }
}
