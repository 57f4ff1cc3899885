package javax.baja.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * The alarm source settings a component keeps as a child: the name its
 * alarms show as source and their instructions.
 */
public class BAlarmSourceInfo
  extends BComponent
{

  ////////////////////////////////////////////////////////////////
  // Property "sourceName"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code sourceName} property.
   * The source name, formatted against this info.
   * @see #getSourceName
   * @see #setSourceName
   */
  public static final Property sourceName = newProperty(0, BFormat.make(""), null);

  /**
   * Get the {@code sourceName} property.
   * The source name, formatted against this info.
   * @see #sourceName
   */
  public BFormat getSourceName() { return (BFormat)get(sourceName); }

  /**
   * Set the {@code sourceName} property.
   * The source name, formatted against this info.
   * @see #sourceName
   */
  public void setSourceName(BFormat v) { set(sourceName, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "alarmInstructions"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code alarmInstructions} property.
   * @see #getAlarmInstructions
   * @see #setAlarmInstructions
   */
  public static final Property alarmInstructions = newProperty(0, BAlarmInstructions.DEFAULT, null);

  /**
   * Get the {@code alarmInstructions} property.
   * @see #alarmInstructions
   */
  public BAlarmInstructions getAlarmInstructions() { return (BAlarmInstructions)get(alarmInstructions); }

  /**
   * Set the {@code alarmInstructions} property.
   * @see #alarmInstructions
   */
  public void setAlarmInstructions(BAlarmInstructions v) { set(alarmInstructions, v, null); }

  /**
   * sourceName defaults to an empty format and alarmInstructions to BAlarmInstructions.DEFAULT, an
   * empty list. A new info therefore names no source and gives no instructions until they are set.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmSourceInfo.class);
}
