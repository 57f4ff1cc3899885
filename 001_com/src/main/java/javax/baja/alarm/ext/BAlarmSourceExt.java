package javax.baja.alarm.ext;

import javax.baja.alarm.BAlarmInstructions;
import javax.baja.alarm.BIAlarmSource;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * The alarm extension of a point: the source of the point's alarms, with the
 * source name they show and their instructions.
 */
public class BAlarmSourceExt
  extends BComponent
  implements BIAlarmSource
{

  ////////////////////////////////////////////////////////////////
  // Property "sourceName"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code sourceName} property.
   * The source name, formatted against this extension.
   * @see #getSourceName
   * @see #setSourceName
   */
  public static final Property sourceName = newProperty(0, BFormat.make(""), null);

  /**
   * Get the {@code sourceName} property.
   * The source name, formatted against this extension.
   * @see #sourceName
   */
  public BFormat getSourceName() { return (BFormat)get(sourceName); }

  /**
   * Set the {@code sourceName} property.
   * The source name, formatted against this extension.
   * @see #sourceName
   */
  public void setSourceName(BFormat v) { set(sourceName, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "alarmInstructions"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code alarmInstructions} property.
   * @see #setAlarmInstructions
   */
  public static final Property alarmInstructions = newProperty(0, BAlarmInstructions.DEFAULT, null);

  /**
   * Set the {@code alarmInstructions} property.
   * @see #alarmInstructions
   */
  public void setAlarmInstructions(BAlarmInstructions v) { set(alarmInstructions, v, null); }

  /**
   * TYPE is loaded from this class, so a subclass that does not override getType reports this
   * type, not its own.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmSourceExt.class);
}
