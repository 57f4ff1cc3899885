package javax.baja.alarm;

/**
 * An alarm database failure.
 */
public class AlarmException
  extends RuntimeException
{
  /**
   * Unchecked, so methods can throw it without declaring it.
   */
  public AlarmException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
