/* Stand-in of the framework (stubs/): one end of an in-process fox connection; its channels pair with the peer end's channels of the same name. */
package com.tridium.fox.sys;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.tridium.workbench.auth.WbAuthenticationClient;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;

public class BFoxConnection
  extends BComponent
{
  public static final Property channels = newProperty(0, new BComponent(), null);
  public BComponent getChannels() { return (BComponent)get(channels); }

  public static final Type TYPE = Sys.loadType(BFoxConnection.class);
  public Type getType() { return TYPE; }

  /** The station side of a connection has no parent station. */
  public BComponent getParentStation() { return null; }

  /** Joins two ends; user is the one the station side checks permissions for. */
  public static void pair(BFoxConnection station, BFoxConnection client, BUser user)
  {
    station.peer = client;
    client.peer = station;
    station.user = user;
  }

  /** Asked for credentials when a login needs them. */
  public void setAuthenticationClient(WbAuthenticationClient client) { this.client = client; }

  public Context getSessionContext()
  {
    return new Context() { public BUser getUser() { return user; } };
  }

  /** Runs on this end's single dispatch thread, working for this end's station. */
  void dispatch(Runnable r)
  {
    Runnable exit = Sys.enter(this);
    try { executor.execute(r); }
    finally { exit.run(); }
  }

  BFoxConnection peer;
  WbAuthenticationClient client;
  private BUser user;
  private final ExecutorService executor = Executors.newSingleThreadExecutor(r ->
  {
    Thread t = new Thread(r, "fox");
    t.setDaemon(true);
    return t;
  });
}
