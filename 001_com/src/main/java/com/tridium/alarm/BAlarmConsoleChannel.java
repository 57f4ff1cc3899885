/*
 * Carries alarm console traffic between a station and a connected client. process dispatches the
 * client's ack, updateAlarm, getInitialAlarmQuery and unregister commands. newAlarm queues encoded
 * alarms in newList, and a Worker thread drains that list about once a second and sends it as
 * batched "new" requests. Acks are checked for operatorWrite, collected in ackList, and applied
 * later by doRouteAlarmAcks through the routeAlarmAcks action. Both lists are shared between
 * threads and are guarded by synchronizing on the list itself.
 */
package com.tridium.alarm;

import com.tridium.alarm.fox.FoxAlarmCodec;
import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.message.FoxTuple;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;
import com.tridium.fox.sys.BFoxChannel;

import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.Array;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Queue;

/**
 * Fox channel carrying alarm console traffic for BConsoleRecipients.
 *
 */
public class BAlarmConsoleChannel
  extends BFoxChannel
{

// Actions

  public static final Action routeAlarmAcks = newAction(Flags.HIDDEN, null);
// Constructors
 
  /**
   * Public no-arg constructor.
   */
  public BAlarmConsoleChannel()
  {
    // "alarmui" is the topic id used for the public no-arg form.
    this("alarmui");
  }
  
  /**
   * Protected constructor.
   */
  protected BAlarmConsoleChannel(String topicId)
  {
    super(topicId);
    // The element classes given here are what the casts of trim() results to FoxMessage[] and
    // BAlarmRecord[] rely on.
    newList = new Array(FoxMessage.class);
    ackList = new Array(BAlarmRecord.class);
   }
  public void routeAlarmAcks()
  {
    // Has no argument; the records to acknowledge come from ackList, which doRouteAlarmAcks
    // drains.
    invoke(routeAlarmAcks, null, null);
  }

  /**
   * @return the type of the component
   */
  public Type getType()
  {
    return TYPE;
  }
  
  /**
   * Start the worker if there is a connection without a parent station
   * and no worker is running yet.
   */
  public void startWorker()
          throws Exception
  {
    try
    {
      // A worker is made only for a connection that has no parent station, and at most one at a
      // time; any exception here is swallowed, leaving no worker.
      if (getConnection() != null && getConnection().getParentStation() == null && worker == null)
      {
        worker = new Worker();
        worker.start();
      }
    }
    catch (Exception ex)
    {
    }
  }
  
  /**
   * Stop the worker
   */
  public void stopWorker()
          throws Exception
  {
    if (worker != null)
      worker.kill();

    // Clearing the field lets a later startWorker create a fresh worker.
    worker = null;
  }
  
  /**
   * Stop the worker on shutdown.
   */
  public void stopped()
          throws Exception
  {
    stopWorker();
  }

  /**
   * Process a single request.
   */
  public FoxResponse process(FoxRequest req)
          throws Exception
  {
    String cmd = req.command;
    if (isTraceOn()) trace("AlarmConsoleChannel: command = " + cmd);


    if (cmd == "ack") return ackAlarms(req);
    if (cmd == "updateAlarm") return updateAlarm(req);
    if (cmd == "getInitialAlarmQuery") return getInitialAlarmQuery(req);
    if (cmd == "unregister") return unregister(req);
    
    // Any command other than the four above is rejected.
    throw new InvalidCommandException(cmd);
  }

  /**
   * Queue the new alarm to be sent for the given recipient.
   */
  public void newAlarm(BConsoleRecipient rec, BAlarmRecord alarm)
    throws Exception
  {
    BAlarmService alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    // An alarm class name that no longer resolves falls back to the service's default class, so
    // the permission check always has a class to test.
    BAlarmClass alarmClass = alarmService.lookupAlarmClass(alarm.getAlarmClass());
    if (alarmClass == null)
    {
      alarmClass = alarmService.getDefaultAlarmClass();
    }
    
    BUser user = getSessionContext().getUser();
    // check throws when read is denied, so such an alarm is never queued for this user.
    user.check(alarmClass, BPermissions.operatorRead);
    
    FoxMessage q = new FoxMessage("alarmRec");
    q.add("alarm", FoxAlarmCodec.encodeAlarm(alarm));
    // The recipient's ord travels with the alarm so the client can tell which console it belongs
    // to.
    q.add("ord", rec.getOrdInSession().encodeToString());
    
    synchronized(newList)
    {
      newList.add(q);
    }
  }

  /**
   * Process ack of alarms.
   */
  private final FoxResponse ackAlarms(FoxRequest req)
    throws Exception
  {
    if (isTraceOn()) trace("received: ack");

    BUser user = getSessionContext().getUser();
    BAlarmService alarmService = null;
    try
    {
      // Without an alarm service nothing is acked and no response is sent.
      alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    }
    catch(ServiceNotFoundException e)
    {
      // alarmService was not running
      return null;
    }

    // Decode acked alarms
    BAlarmRecord alarm;
    FoxTuple[] array = req.list("alarm");
    Array badClasses = new Array(String.class);
    for(int i=0; i<array.length; ++i)
    {
      alarm = null;
      try
      {
        alarm = FoxAlarmCodec.decodeAlarm((FoxMessage) array[i]);
        // Both the stored class and the incoming class must be writable, so changing the class in
        // the request does not get past the check.
        BAlarmRecord stored = alarmService.getAlarmDb().getRecord(alarm.getUuid());
        if (stored != null)
        {
          checkWritable(user, alarmService, stored.getAlarmClass());
        }
        checkWritable(user, alarmService, alarm.getAlarmClass());
        synchronized(ackList)
        {
          ackList.add(alarm);
        }
      }
      catch(PermissionException e)
      {
        // A refused ack is sent back as unacked so the client's view returns to the real state;
        // alarm is set here because the permission check runs only after decoding.
        alarm.setAckState(BAckState.unacked);
      
        FoxMessage q = new FoxMessage("alarmRec");
        q.add("alarm", FoxAlarmCodec.encodeAlarm(alarm));
        q.add("ord", req.getString("ord"));
        synchronized(newList)
        {
          newList.add(q);
        }
        
        // badClasses limits errors to one per class per request; three refused alarms of one class
        // produce one error message.
        if (!badClasses.contains(alarm.getAlarmClass()))
        {
          badClasses.add(alarm.getAlarmClass());
          String message = "Cannot ack alarms from Alarm Class: " + alarm.getAlarmClass();
          error(req.getString("ord"), message, e);
        }
      }
      catch(Exception e)
      {
        // Any other failure skips only that alarm; the rest of the batch is still processed.
        e.printStackTrace();
      }
    }
    // Runs even when no ack passed the checks; doRouteAlarmAcks then finds an empty list.
    routeAlarmAcks();
    return null;
  }

  public IFuture post(Action action, BValue argument, Context cx)
  {
    if (action == routeAlarmAcks)
    {
      // The ack work runs on the queue the alarm service returns, not on the channel's own queue,
      // and no future is returned to the caller.
      BAlarmService alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
      Queue queue = (Queue)alarmService.fw(601);
      queue.enqueue(new Invocation(this, action, argument, cx));
      return null;
    }
    else
    {
      // Every other action keeps the default posting.
      return super.post(action, argument, cx);
    }
  }
  public void doRouteAlarmAcks()
  {
    BAlarmService alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);

    BAlarmRecord[] records = new BAlarmRecord[0];
    // The list is copied and cleared under its lock, so acks that arrive meanwhile wait for the
    // next run.
    synchronized(ackList)
    {
      records = (BAlarmRecord[])ackList.trim();
      ackList.clear();
    }
    for(int i=0; i<records.length; ++i)
    {
      BAlarmRecord alarm = records[i];

      try
      {
        if (isTraceOn()) trace("BAlarmChannel: ack -> routeAlarm: " + alarm.getTimestamp() + " " );
        BAlarmRecord currentState = alarmService.getAlarmDb().getRecord(alarm.getUuid());
        // The database record is rewritten only if it is missing or not yet acked; doAckAlarm
        // below runs for every record either way.
        if (currentState == null || currentState.getAckState() != BAckState.acked)
        {
          alarm.setLastUpdate(BAbsTime.now());
          BFacets alarmData = alarm.getAlarmData();
          if (currentState != null)
          {
            // Values from the stored data override matching keys from the incoming record, so the
            // client's notes are reapplied afterwards.
            alarmData = BFacets.make(alarm.getAlarmData(), currentState.getAlarmData());
          }
          // Notes are read from the client's own data, so the client's notes win over the stored
          // notes.
          String notes = alarm.getAlarmData().gets("notes", null);
          if (notes != null)
          {
            alarmData = BFacets.make(alarmData, BFacets.make("notes", notes));
          }
          alarm.setAlarmData(alarmData);

          // keep the later normal time of the stored record
          if (currentState != null && alarm.getNormalTime().isBefore(currentState.getNormalTime()))
            alarm.setNormalTime(currentState.getNormalTime());


          alarmService.getAlarmDb().update(alarm);
        }

        // A failure for one record is printed and the loop goes on with the next.
        alarmService.doAckAlarm(alarm);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Process get alarm query request.
   */
  private final FoxResponse getInitialAlarmQuery(FoxRequest req)
    throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);
    
    // resolve recipient, then register
    BConsoleRecipient rec;
    try
    {
      BOrd ord = (BOrd)BOrd.DEFAULT.decodeFromString(req.getString("ord"));
      rec = (BConsoleRecipient) ord.resolve().get();
      // The channel is registered with the recipient before the initial query is returned; any
      // failure is reported in the response instead.
      rec.registerAlarmChannel(this);
    }
    catch(Exception e)
    {
      rsp.add("error", e.toString());
      return rsp;
    }

    // reply with the recipient's initial query
    rsp.add("query", rec.getInitialAlarmQuery(getSessionContext().getUser()).toString());
    return rsp;
  }

  
  /**
   * Send an error if there are security violations
   */
  public void error( BConsoleRecipient consoleRecipient, String msg, Throwable throwable)
          throws Exception
  {
    // Reports the error against the recipient's ord in this session.
    error(consoleRecipient.getOrdInSession().encodeToString(), msg, throwable);
  }
  private final void error(String ord, String msg, Throwable throwable)
          throws Exception
  {
    FoxRequest req = makeRequest("error");
    req.add("msg", msg);
    req.add("error", throwable.toString());
    req.add("ord", ord);
    // Sent without waiting for a reply; the ord lets the client tie the error to a console.
    this.sendAsync(req);
  }
  
  /**
   * Process unsubscribe request.
   */
  private final FoxResponse unregister(FoxRequest req)
          throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);
    
    // resolve and close
    try
    {
      //  resolve recipient and then unregister with that recipient
      //  see register in this.getInitialAlarmQuery();
      BOrd ord = (BOrd)BOrd.DEFAULT.decodeFromString(req.getString("ord"));
      BConsoleRecipient rec = (BConsoleRecipient) ord.resolve().get();
      // Undoes the registration made in getInitialAlarmQuery; failures go back as an error field.
      rec.unregisterAlarmChannel(this);
    }
    catch(Exception e)
    {
      rsp.add("error", e.toString());
    }
    return rsp;
  }

  private final FoxResponse updateAlarm(FoxRequest req)
    throws Exception
  {
    if (isTraceOn()) trace("received: updateAlarm");
    FoxResponse rsp = new FoxResponse(req);
    
    BAlarmService alarmService = null;
    try
    {
      alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    }
    catch(ServiceNotFoundException e)
    {
      // alarmService was not running
      rsp.add("error", "Could not find AlarmService");
      return rsp;
    }
    
    // badClass holds the class being checked, so the error below names the class that was refused.
    String badClass = "";
    try
    {
      BAlarmRecord alarm = FoxAlarmCodec.decodeAlarm(req.getMessage("alarm"));
      BUser user = getSessionContext().getUser();

      BAlarmRecord stored = alarmService.getAlarmDb().getRecord(alarm.getUuid());
      if (stored != null)
      {
        badClass = stored.getAlarmClass();
        checkWritable(user, alarmService, stored.getAlarmClass());
      }
      badClass = alarm.getAlarmClass();
      checkWritable(user, alarmService, alarm.getAlarmClass());
       
      if (isTraceOn()) trace("BAlarmChannel: ack -> updateAlarm: " + alarm.getTimestamp() + " " +
                             alarm.getSourceState() + " " + alarm.getAlarmClass());
      // route the updated alarm through the local alarmService
      alarm.setLastUpdate(BAbsTime.now());
      // Routed through the local service first; a copy is then routed to the alarm's source.
      alarmService.routeAlarm(alarm);  

      
      // route a copy of the update to the source
      alarmService.doRouteToSource((BAlarmRecord)alarm.newCopy());  

    }
    catch(PermissionException e)
    {
      rsp.add("error", "Invalid Permissions: " + e);
      String message = "Cannot update alarms from Alarm Class: " + badClass;
      // Besides the error field in the response, an async error request goes to the console.
      error(req.getString("ord"), message, e);
    }
    catch(Exception ex)
    {
      // Other failures return only a generic error and send no error request.
      rsp.add("error", "Could Not Route Alarm Update Request");
    }
    return rsp;
  }

  private static void checkWritable(BUser user, BAlarmService alarmService, String className)
  {
    BAlarmClass alarmClass = alarmService.lookupAlarmClass(className);
    if (alarmClass == null)
    {
      alarmClass = alarmService.getDefaultAlarmClass();
    }
    // Uses the same default-class fallback as newAlarm; check throws PermissionException when
    // write is denied.
    user.check(alarmClass, BPermissions.operatorWrite);
  }

  /*
  ** Attributes
  */

  Array newList;
  Array ackList;
  Worker worker;

  /*
  ** Worker inner class thread that sends queued new alarms
  * to the client in batches on a separate thread
  */

  public class Worker implements Runnable
  {
    /**
     * Pause in milliseconds between sends.
     */
    public static final int WORKER_SLEEP = 1000;
    public void start()
    {
      isAlive = true;
      thread = new Thread(this, "AlarmConsoleChannel:Worker");
      thread.start();
    }

    public void kill()
    {
      isAlive = false;
      if (thread != null)
        thread.interrupt();
      thread = null;
    }

    public void run()
    {
      while(isAlive)
      {
        try
        {
          // kill interrupts this sleep; the interrupt is caught below and the loop ends because
          // isAlive is false.
          Thread.sleep(WORKER_SLEEP);
          
          FoxMessage[] newAlarms = getNewAlarms();
          
          int position = 0;
          int batch = 100;
          // Alarms are sent 100 per request: with 250 queued, the bounds are 0–100, 100–200 and
          // 200–250, making three requests.
          int stop = batch < newAlarms.length?batch:newAlarms.length;
          if (newAlarms.length > 0)
          {
            FoxRequest req = null;
            while(position < newAlarms.length)
            {
              req = makeRequest("new");
              for(int i=position; i<stop; ++i)
              {
                req.add("alarmRec", newAlarms[i]);
              }
              
              sendAsync(req);
              
              position = stop;
              stop += batch;
              // stop is clamped to the array length so the last batch can be short.
              stop = stop < newAlarms.length?stop:newAlarms.length;
            }
          }
        }
        catch(InterruptedException ex)
        {
        }
        catch(Throwable t)
        {
          t.printStackTrace();
        }
      } // End While
    } // End Run

    /*
    ** Private Methods
    */

    private final synchronized FoxMessage[] getNewAlarms()
    {
      FoxMessage[] records = new FoxMessage[0];
      synchronized(newList)
      {
        // Takes everything queued so far and empties the shared list under its lock so newAlarm
        // can keep adding.
        records = (FoxMessage[])newList.trim();
        newList.clear();
      }
      return records;
    }

    private final void initialize()
    {
      // The flag is already true before start is called, so the loop can run as soon as the thread
      // starts.
      isAlive = true;
    }

    /*
    ** Attributes
    */
    private Thread thread;

    private boolean isAlive;


    /*
    ** Constructors
    */
    Worker()
    {
      initialize();
    }

  }

  
  /**
   * Type registration for this component class.
   */
  public static final Type TYPE = Sys.loadType(BAlarmConsoleChannel.class);
  
  public static final Object channelMutex = new Object();
}
