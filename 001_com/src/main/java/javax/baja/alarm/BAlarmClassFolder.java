package javax.baja.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A folder of alarm classes. Its topics are composite topics that
 * mirror the topics of the alarm classes inside it.
 */
public class BAlarmClassFolder
  extends BComponent
  implements BIAlarmClassFolder
{
  /**
   * BAlarmService.lookup descends only into children that implement BIAlarmClassFolder, as this
   * does.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmClassFolder.class);
}
