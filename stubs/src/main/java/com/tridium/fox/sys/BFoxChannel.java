/* Stand-in of the framework (stubs/): a named channel of a fox connection; requests go to the peer channel's process. */
package com.tridium.fox.sys;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;

public class BFoxChannel
  extends BComponent
{
  protected BFoxChannel(String topicId) { this.topicId = topicId; }

  /** The connection whose channels hold this one, or null. */
  public BFoxConnection getConnection()
  {
    Object c = getParent() == null ? null : getParent().getParent();
    return c instanceof BFoxConnection ? (BFoxConnection)c : null;
  }

  public Context getSessionContext() { return getConnection().getSessionContext(); }

  public boolean isTraceOn() { return false; }
  public void trace(String msg) { log.trace(msg); }

  public FoxRequest makeRequest(String command) { return new FoxRequest(command); }

  public FoxResponse process(FoxRequest req)
    throws Exception
  {
    throw new InvalidCommandException(req.command);
  }

  /** Runs the request on the peer's dispatch thread. */
  public void sendAsync(FoxRequest req)
  {
    BFoxChannel peer = peer();
    peer.getConnection().dispatch(() ->
    {
      try { peer.process(req); }
      catch (Exception e) { log.error(topicId + " " + req.command, e); }
    });
  }

  /** Runs the request on the peer and returns its response. */
  public FoxResponse sendSync(FoxRequest req)
    throws Exception
  {
    BFoxChannel peer = peer();
    Runnable exit = Sys.enter(peer);
    try { return peer.process(req); }
    finally { exit.run(); }
  }

  private BFoxChannel peer()
  {
    return (BFoxChannel)getConnection().peer.getChannels().get(topicId);
  }

  private final String topicId;
  private static final Log log = Log.getLog("fox");
}
