package com.tridium.alarm;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.util.ICoalesceable;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * AlarmClassRouteAlarmInvocation adds additional logic to the BAlarmClass
 * routeAlarm Invocation object so that queued requests for the same
 * Alarm Record (as identified by a unique ID) are coalesced.
 * <p/>
 * Completion state and any exception raised while running are tracked
 * through the IFuture interface.
 */
public class AlarmClassRouteAlarmInvocation
        extends Invocation
        implements IFuture
{
  /*
  ** Static Functions
  */
  /**
   * Creates a properly scoped AlarmClassRouteAlarmInvocation object based on
   * the coalesceAlarms setting of the BAlarmService.  If the service is not
   * available, a plain AlarmClassRouteAlarmInvocation is created.
   *
   * @param instance the component to invoke on
   * @param action the action to invoke
   * @param argument the alarm record to pass
   * @param caller the calling context
   * @return the new invocation
   */
  public static AlarmClassRouteAlarmInvocation make(BComponent instance,
                                                    Action action,
                                                    BAlarmRecord argument,
                                                    Context caller)
  {
    try
    {
      BAlarmService alarmService = (BAlarmService) Sys.getService(BAlarmService.TYPE);
      // When coalescing is switched off, a CoalesceUuidOnlyInvocation is built instead of this
      // class, so queued routes of the same record are matched on UUID alone.
      if (alarmService.getCoalesceAlarms() == true)
        return new AlarmClassRouteAlarmInvocation(instance, action, argument, caller);
      else
        return new CoalesceUuidOnlyInvocation(instance, action, argument, caller);
      
    }
    catch(ServiceNotFoundException ex)
    {
      // With no alarm service installed, full coalescing is the fallback.
      return new AlarmClassRouteAlarmInvocation(instance, action, argument, caller);
    }
  }
  
  /*
  ** Constructors
  */
  /**
   * Convenience for alarm function.
   */
  public AlarmClassRouteAlarmInvocation(BAlarmClass alarmClass, BAlarmRecord record, Context cx)
  {
    this(alarmClass, BAlarmClass.routeAlarm, record, cx);
  }

  /**
   * Constructor
   *
   * @param action The action to invoke.
   * @param arg    The argument to pass.
   */
  public AlarmClassRouteAlarmInvocation(
          BComponent component, Action action, BAlarmRecord arg, Context caller)
  {
    super(component, action, arg, caller);

    // The fields are reset before the hash is adjusted, so a fresh invocation always starts
    // unfinished with no exception.
    reset();
    // let Invocation hashCode first
    if (arg != null)
      hashCode ^= arg.getUuid().hashCode();

    finished = false;
  }

  /**
   * @see Invocation#equals(Object)
   */
  public boolean equals(Object obj)
  {
    // Subclasses count as equal too, so the coalescing and UUID-only variants can match each other
    // in one queue.
    if (!(obj instanceof AlarmClassRouteAlarmInvocation)) return false;
    AlarmClassRouteAlarmInvocation ref = (AlarmClassRouteAlarmInvocation)obj;

    // special case for null argument
    if (this.argument != null)
      return
              this.instance == ref.instance &&
                      this.action == ref.action &&
                      ((BAlarmRecord) this.argument).getUuid().equals(((BAlarmRecord)ref.argument).getUuid());
    else
      return this.instance == ref.instance && this.action == ref.action;
  }

  /**
   * The newer invocation is dropped and marked finished, so anyone polling its IFuture sees it
   * complete even though it never ran; the queued item does the work.
   */
  public ICoalesceable coalesce(ICoalesceable queuedItem)
  {
    // mark this invocation finished and keep the given item
    finished = true;
    return queuedItem;
  }

  /*
  ** Runnable interface
  */
  /**
   * Override the run method to intercept after completion.
   */
  public void run()
          throws BajaRuntimeException
  {
    try
    {
      // routeAlarm is called straight on the alarm class and skips the generic action dispatch;
      // any other action goes through Invocation.run.
      if (action != BAlarmClass.routeAlarm)
      {
        super.run();
      }
      else
      {
        ((BAlarmClass) instance).doRouteAlarm((BAlarmRecord)argument);
      }
    }
    catch(Exception ex)
    {
      if (ex instanceof BajaRuntimeException)
      {
        // The cause is unwrapped, so getException reports the underlying failure; with no
        // exception cause the runtime exception itself is kept.
        Throwable cause = ex.getCause();
        exception = (cause instanceof Exception) ? (Exception)cause : ex;
        throw (BajaRuntimeException)ex;
      }
      else
      {
        exception = ex;
        throw new BajaRuntimeException(ex);
      }
    }
    finally
    {
      // Set in finally so isFinished turns true on failure as well as on success.
      finished = true;
    }

  }

  /*
  ** IFuture interface
  */
  /**
   * Return true if this task has completed which may
   * be either successfully normally or internally
   * thrown an exception.
   */
  public boolean isFinished()
  {
    return finished;
  }

  /**
   * Return true if the invocation completed without an exception.
   * Throws if the invocation has not finished yet.
   */
  public boolean success()
          throws Exception
  {
    // Calling success before the invocation has run is treated as a caller error, not as false.
    if (!finished) throw new Exception("Invocation not finished");
    return exception == null;
  }

  public Exception getException()
  {
    return exception;
  }

  /*
  ** Private Methods
  */
  private final void reset()
  {
    exception = null;
    finished = false;
  }

  /*
  ** Attribute
  */
  protected Exception exception;
  protected boolean finished;
}
