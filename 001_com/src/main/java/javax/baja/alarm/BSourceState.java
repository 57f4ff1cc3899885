/*
 * Defines the four alarm states an alarm source can be in. They form a frozen enum with fixed
 * ordinals 0 to 3, and each tag matches its constant's name.
 */
package javax.baja.alarm;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The alarm state of an alarm source.
 */
public final class BSourceState
  extends BFrozenEnum
{
  public static final BSourceState normal = new BSourceState(0, "normal");
  public static final BSourceState offnormal = new BSourceState(1, "offnormal");
  public static final BSourceState fault = new BSourceState(2, "fault");
  public static final BSourceState alert = new BSourceState(3, "alert");

  /**
   * The constructor is private, so no states beyond these four can be created.
   */
  private BSourceState(int ordinal, String tag) { super(ordinal, tag); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSourceState.class);
}
