package com.tridium.alarm.ui;

import com.tridium.alarm.BAlarmConsoleChannel;
import com.tridium.alarm.BConsoleRecipient;
import com.tridium.alarm.fox.FoxAlarmCodec;
import com.tridium.alarm.ui.portal.BAlarmPortalTool;
import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.message.FoxTuple;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;

import java.util.ArrayList;
import java.util.List;

import javax.baja.log.Log;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The client end of the alarm console channel: it asks the station for a
 * recipient's initial alarm query, which registers it for the recipient's
 * new alarms, and routes those alarms to the alarm portal tool.
 */
public class BAlarmConsoleUIChannel
  extends BAlarmConsoleChannel
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmConsoleUIChannel.class);

  /**
   * The recipient's initial alarm query, as the station answers it for the
   * session's user; the tool gets the recipient's new alarms from now on.
   */
  public String getInitialAlarmQuery(BAlarmPortalTool tool, BConsoleRecipient recip)
    throws Exception
  {
    FoxRequest req = makeRequest("getInitialAlarmQuery");
    String ord = recip.getOrdInSession().encodeToString();
    req.add("ord", ord);
    FoxResponse rsp = sendSync(req);
    // An error reply throws before the tool and ord are recorded, so a failed request leaves
    // nothing to unregister.
    if (rsp.getString("error") != null) throw new Exception(rsp.getString("error"));
    // A single tool field, so the latest caller's tool gets alarms for every recipient.
    this.tool = tool;
    // Each ord is kept once, however often it is asked for.
    synchronized (ords) { if (!ords.contains(ord)) ords.add(ord); }
    return rsp.getString("query");
  }

  /**
   * Unregisters from every recipient this channel asked for.
   */
  public void unregister(BAlarmConsole console)
    throws Exception
  {
    String[] all;
    synchronized (ords)
    {
      // The list is copied and cleared under the lock, and the requests go out afterwards, so
      // sendSync never runs while holding it.
      all = ords.toArray(new String[ords.size()]);
      ords.clear();
    }
    for (String ord : all)
    {
      FoxRequest req = makeRequest("unregister");
      req.add("ord", ord);
      sendSync(req);
    }
  }

  /**
   * New alarms from the station are routed to the tool; errors are logged.
   */
  public FoxResponse process(FoxRequest req)
    throws Exception
  {
    if (req.command == "new")
    {
      FoxTuple[] recs = req.list("alarmRec");
      // Each alarmRec tuple carries one encoded alarm under "alarm".
      for (int i = 0; i < recs.length; i++)
        tool.routeAlarm(FoxAlarmCodec.decodeAlarm(((FoxMessage)recs[i]).getMessage("alarm")));
      return null;
    }
    if (req.command == "error")
    {
      log.warning(req.getString("msg") + ": " + req.getString("error"));
      return null;
    }
    // Any other command is rejected.
    throw new InvalidCommandException(req.command);
  }

  private final List<String> ords = new ArrayList<>();
  private BAlarmPortalTool tool;
  private static final Log log = Log.getLog("alarm");
}
