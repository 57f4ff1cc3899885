/*
 * Defines the three fixed acknowledgement states of an alarm record, acked, unacked and
 * ackPending, with ordinals 0 to 2; the private constructor keeps these the only instances.
 */
package javax.baja.alarm;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The acknowledgement state of an alarm record.
 */
public final class BAckState
  extends BFrozenEnum
{
  public static final BAckState acked = new BAckState(0, "acked");
  public static final BAckState unacked = new BAckState(1, "unacked");
  public static final BAckState ackPending = new BAckState(2, "ackPending");

  private BAckState(int ordinal, String tag) { super(ordinal, tag); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAckState.class);
}
