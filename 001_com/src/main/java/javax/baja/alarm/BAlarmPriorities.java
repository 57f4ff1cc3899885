package javax.baja.alarm;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The priority of an alarm for each source state it goes to.
 */
public final class BAlarmPriorities
  extends BStruct
{

  ////////////////////////////////////////////////////////////////
  // Property "toOffnormal"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code toOffnormal} property.
   */
  public static final Property toOffnormal = newProperty(0, 255, null);

  ////////////////////////////////////////////////////////////////
  // Property "toFault"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code toFault} property.
   */
  public static final Property toFault = newProperty(0, 255, null);

  ////////////////////////////////////////////////////////////////
  // Property "toNormal"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code toNormal} property.
   */
  public static final Property toNormal = newProperty(0, 255, null);

  ////////////////////////////////////////////////////////////////
  // Property "toAlert"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code toAlert} property.
   */
  public static final Property toAlert = newProperty(0, 255, null);

  /**
   * All four priorities default to 255. With DEFAULT, getPriority gives 255 for every state.
   */
  public static final BAlarmPriorities DEFAULT = new BAlarmPriorities();

  /**
   * The priority for an alarm going to the given state.
   */
  public int getPriority(BSourceState state)
  {
    // Every state other than offnormal, fault and alert takes toNormal, normal included.
    if (state == BSourceState.offnormal) return getInt(toOffnormal);
    if (state == BSourceState.fault) return getInt(toFault);
    if (state == BSourceState.alert) return getInt(toAlert);
    return getInt(toNormal);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmPriorities.class);
}
