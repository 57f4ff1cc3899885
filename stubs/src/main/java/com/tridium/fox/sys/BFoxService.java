/* Stand-in of the framework (stubs/): the station's fox server. While running it listens, in process, at localhost:<port>; each connection it accepts gets a new channel of each registered name and is mounted below it. */
package com.tridium.fox.sys;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFoxService
  extends BComponent
{
  public BFoxService(int port) { this.port = port; }

  public static final Type TYPE = Sys.loadType(BFoxService.class);
  public Type getType() { return TYPE; }

  /** Each new connection gets a channel of that name. */
  public void register(String channel, Supplier<BFoxChannel> make) { channels.put(channel, make); }

  public void started() { listening.put("localhost:" + port, this); }
  public void stopped() { listening.remove("localhost:" + port, this); }

  static BFoxService at(String host, int port) { return listening.get(host + ":" + port); }

  /** The station end of a new connection. */
  BFoxConnection accept()
  {
    BFoxConnection c = new BFoxConnection();
    for (Map.Entry<String, Supplier<BFoxChannel>> e : channels.entrySet()) c.getChannels().add(e.getKey(), e.getValue().get());
    add(null, c);
    return c;
  }

  private static final Map<String, BFoxService> listening = new ConcurrentHashMap<>();
  private final Map<String, Supplier<BFoxChannel>> channels = new LinkedHashMap<>();
  private final int port;
}
