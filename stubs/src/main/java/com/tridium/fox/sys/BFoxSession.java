/* Stand-in of the framework (stubs/): a client session to a station's fox server, in process. Connecting checks the credentials against the station's users, asking the connection's authentication client when none are set, and saves them once they pass. */
package com.tridium.fox.sys;

import java.net.ConnectException;

import com.tridium.authn.LoginFailureCause;
import com.tridium.authn.GenericReportableAuthenticationException;
import com.tridium.workbench.auth.AuthUtil;
import com.tridium.workbench.auth.WbAuthenticationClient;

import javax.baja.naming.BHost;
import javax.baja.security.AuthenticationException;
import javax.baja.security.BICredentials;
import javax.baja.sys.BISession;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

public class BFoxSession
  extends BObject
  implements BISession
{
  public static BFoxSession make(BHost host, int port, boolean useFoxs) { return new BFoxSession(host, port, useFoxs); }

  private BFoxSession(BHost host, int port, boolean useFoxs)
  {
    this.host = host;
    this.port = port;
    this.useFoxs = useFoxs;
  }

  /** Connects the session; it throws when nothing listens there or the login fails or is cancelled. */
  public static BFoxSession connect(BFoxSession s)
    throws Exception
  {
    BFoxService server = BFoxService.at(s.host.getHostName(), s.port);
    if (server == null || !server.isRunning()) throw new ConnectException("nothing listens at " + s.getAuthenticationRealmName());
    WbAuthenticationClient client = s.connection.client;
    if (s.credentials == null && client != null) s.credentials = client.login(s.getAuthenticationRealmName());
    BUser user = s.credentials == null ? null : user(server, s.credentials);
    if (user == null)
    {
      s.credentials = null;
      throw new AuthenticationException(s.getAuthenticationRealmName(), new GenericReportableAuthenticationException(LoginFailureCause.INVALID_CREDENTIALS));
    }
    if (client != null) AuthUtil.saveCredentials(client.getRealmPrefix() + s.getAuthenticationRealmName(), s.credentials);
    Runnable exit = Sys.enter(server);
    try { BFoxConnection.pair(server.accept(), s.connection, user); }
    finally { exit.run(); }
    s.station = Sys.stationOf(server);
    s.station.setSession(s);
    s.server = server;
    return s;
  }

  private static BUser user(BFoxService server, BICredentials c)
  {
    Runnable exit = Sys.enter(server);
    try { return ((BUserService)Sys.getService(BUserService.TYPE)).login(c.getUsername(), c.getPassword()); }
    finally { exit.run(); }
  }

  public String getAuthenticationRealmName() { return host.getHostName() + ":" + port; }
  public void setCredentials(BICredentials c) { credentials = c; }
  public BFoxConnection getConnection() { return connection; }
  public int getPort() { return port; }
  public boolean getUseFoxs() { return useFoxs; }

  /** True while the station it reached still listens. */
  public boolean isConnected() { return server != null && server.isRunning(); }

  public BStation getStation() { return station; }

  private final BHost host;
  private final int port;
  /**
   * Only stored and read back: connect never uses it, so a foxs session connects just like a plain
   * fox one here, whereas the real framework runs foxs over TLS.
   */
  private final boolean useFoxs;
  private final BFoxConnection connection = new BFoxClientConnection();
  private BICredentials credentials;
  private BFoxService server;
  private BStation station;
}
