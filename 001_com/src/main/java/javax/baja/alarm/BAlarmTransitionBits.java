package javax.baja.alarm;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The set of source state transitions: toOffnormal (1), toFault (2),
 * toNormal (4) and toAlert (8). Encoded as the state tags, e.g. "offnormal fault".
 */
public final class BAlarmTransitionBits
  extends BSimple
{
  /**
   * 15 is 1|2|4|8, all four transitions.
   */
  public static final BAlarmTransitionBits ALL = make(15);

  public static BAlarmTransitionBits make(int bits) { return new BAlarmTransitionBits(bits); }

  private BAlarmTransitionBits(int bits) { this.bits = bits; }

  /** True if the transition to the given state is in the set. */
  public boolean includes(BSourceState state) { return (bits & BITS[state.getOrdinal()]) != 0; }

  /**
   * Equality and hash depend on the bits alone.
   */
  public boolean equals(Object o) { return o instanceof BAlarmTransitionBits && ((BAlarmTransitionBits)o).bits == bits; }
  public int hashCode() { return bits; }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    // Tags are written in STATES order whatever the bits are. make(5), which is 1|4, gives
    // "offnormal normal".
    for (int i = 0; i < STATES.length; i++)
      if (includes(STATES[i])) s.append(s.length() > 0 ? " " : "").append(STATES[i].getTag());
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    int b = 0;
    // Splits on runs of whitespace. A blank string yields one empty tag, which is skipped, so it
    // decodes to make(0).
    for (String tag : s.trim().split("\\s+"))
      if (!tag.isEmpty()) b |= BITS[((BSourceState)BSourceState.normal.decodeFromString(tag)).getOrdinal()];
    return make(b);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmTransitionBits.class);

  // bit per source state ordinal: normal, offnormal, fault, alert
  private static final int[] BITS = { 4, 1, 2, 8 };
  private static final BSourceState[] STATES = { BSourceState.offnormal, BSourceState.fault, BSourceState.normal, BSourceState.alert };
  private final int bits;
}
