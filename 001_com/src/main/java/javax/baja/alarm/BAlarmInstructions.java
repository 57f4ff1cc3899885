package javax.baja.alarm;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * The instructions an operator follows for an alarm: a list of texts, in order.
 */
public final class BAlarmInstructions
  extends BSimple
{
  public static final BAlarmInstructions DEFAULT = new BAlarmInstructions(new BFormat[0]);

  /**
   * The array is cloned, so later changes to the caller's array do not reach this value.
   */
  public static BAlarmInstructions make(BFormat[] instructions) { return new BAlarmInstructions(instructions.clone()); }

  private BAlarmInstructions(BFormat[] instructions) { this.instructions = instructions; }

  public int size() { return instructions.length; }
  /**
   * An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
   */
  public BFormat get(int index) { return instructions[index]; }

  /**
   * True for instructions of the same texts in the same order.
   */
  public boolean equivalent(Object obj)
  {
    // Compares format text by position, so [a, b] and [b, a] are not equivalent.
    if (!(obj instanceof BAlarmInstructions) || ((BAlarmInstructions)obj).size() != size()) return false;
    for (int i = 0; i < size(); i++)
      if (!get(i).getFormat().equals(((BAlarmInstructions)obj).get(i).getFormat())) return false;
    return true;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmInstructions.class);

  private final BFormat[] instructions;
}
