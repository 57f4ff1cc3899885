package javax.baja.alarm;

/**
 * A container that may hold alarm classes.
 */
public interface BIAlarmClassFolder
{
}
