package javax.baja.alarm;

/**
 * A component that is a source of alarms, such as a point's alarm extension;
 * its alarm instructions are kept on it (the type alarm:IAlarmSource).
 */
public interface BIAlarmSource
{
}
