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
  /**
   * Slot for the {@code sourceName} property.
   * The source name, formatted against this extension.
   */
  public static final Property sourceName = newProperty(0, BFormat.make(""), null);
  public BFormat getSourceName() { return (BFormat)get(sourceName); }
  public void setSourceName(BFormat v) { set(sourceName, v, null); }

  /**
   * Slot for the {@code alarmInstructions} property.
   */
  public static final Property alarmInstructions = newProperty(0, BAlarmInstructions.DEFAULT, null);
  public BAlarmInstructions getAlarmInstructions() { return (BAlarmInstructions)get(alarmInstructions); }
  public void setAlarmInstructions(BAlarmInstructions v) { set(alarmInstructions, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmSourceExt.class);
}
