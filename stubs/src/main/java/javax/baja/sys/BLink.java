/* Stand-in of the framework (stubs/): a link held by its target, from a source component's slot to a target slot. */
package javax.baja.sys;

public class BLink
  extends BStruct
{
  public BLink(BComponent source, String sourceSlot, String targetSlot)
  {
    this.source = source;
    this.sourceSlot = sourceSlot;
    this.targetSlot = targetSlot;
  }

  private BLink() { this(null, null, null); }

  public BComponent getSourceComponent() { return source; }
  public String getSourceSlotName() { return sourceSlot; }
  public String getTargetSlotName() { return targetSlot; }
  public boolean isActive() { return active; }

  /** Registers the link with its source, so the source's topics reach the target. */
  public void activate()
  {
    if (active) return;
    active = true;
    source.knobs.add(this);
  }

  public void deactivate()
  {
    active = false;
    source.knobs.remove(this);
  }

  public BValue newCopy() { return new BLink(source, sourceSlot, targetSlot); }

  public static final Type TYPE = Sys.loadType(BLink.class);
  public Type getType() { return TYPE; }

  private final BComponent source;
  private final String sourceSlot;
  private final String targetSlot;
  private boolean active;
}
