/* Stand-in of the framework (stubs/): walks the properties of a complex. */
package javax.baja.sys;

public class SlotCursor
{
  SlotCursor(BComplex owner, Property[] props)
  {
    this.owner = owner;
    this.props = props;
  }

  /** Moves to the next property whose value is an instance of the filter. */
  public boolean next(Class filter)
  {
    while (++index < props.length)
      if (filter.isInstance(owner.get(props[index]))) return true;
    return false;
  }

  public BValue get() { return owner.get(props[index]); }

  private final BComplex owner;
  private final Property[] props;
  private int index = -1;
}
