/* Stand-in of the framework (stubs/): the web server of hx views, over the JDK's http server. A view's page is GET <path>; its events are POSTs of the page's form to the same path, answered with script. Users log in with basic authentication against the station's users. */
package javax.baja.hx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

public class HxServer
{
  public HxServer(BUserService users) { this.users = users; }

  /** Serves the view of the target at the path. */
  public void serve(String path, BComponent target, BHxView view)
  {
    views.put(path, new Object[] { target, view });
  }

  public InetSocketAddress start(int port)
    throws IOException
  {
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", this::handle);
    server.start();
    return server.getAddress();
  }

  public void stop() { server.stop(0); }

  private void handle(HttpExchange x)
    throws IOException
  {
    String path = x.getRequestURI().getPath();
    try
    {
      if (path.startsWith("/module/") || path.equals("/hx/hx.js"))
      {
        String res = path.equals("/hx/hx.js") ? "javax/baja/hx/hx.js" : path.substring(path.indexOf('/', 8) + 1);
        try (InputStream in = HxServer.class.getClassLoader().getResourceAsStream(res))
        {
          if (in == null) reply(x, 404, "text/plain", "not found");
          else reply(x, 200, type(res), new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        return;
      }
      Object[] v = views.get(path);
      if (v == null) { reply(x, 404, "text/plain", "not found"); return; }
      BUser user = login(x);
      if (user == null)
      {
        x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"station\"");
        reply(x, 401, "text/plain", "login required");
        return;
      }
      String body = x.getRequestMethod().equals("POST") ? new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
      HxOp op = new HxOp((BComponent)v[0], user, path, body, parse(body), session(x));
      BHxView view = (BHxView)v[1];
      Runnable exit = Sys.enter((BComponent)v[0]);
      try
      {
        if (body == null)
        {
          view.write(op);
          reply(x, 200, "text/html; charset=utf-8", page(op));
        }
        else
        {
          Command cmd = view.getCommand(op.form("hx.event"));
          if (cmd == null) { reply(x, 400, "text/plain", "no event"); return; }
          cmd.handle(op);
          reply(x, 200, "text/javascript; charset=utf-8", op.out.toString());
        }
      }
      finally
      {
        exit.run();
      }
    }
    catch (Exception e)
    {
      reply(x, 500, "text/plain", String.valueOf(e));
    }
  }

  private static String page(HxOp op)
  {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><script src=\"/hx/hx.js\"></script>" + String.join("", op.head) +
      "</head><body onload=\"" + op.onload + "\"><form id=\"hx-form\" onsubmit=\"return false;\">" +
      "<div id=\"hx-dialog\" style=\"display:none;position:fixed;top:20%;left:30%;background:#fff;border:1px solid #888;padding:10px\"></div>" + op.out + "</form></body></html>";
  }

  /** The enabled user of the basic authentication header whose password matches, or null. */
  private BUser login(HttpExchange x)
  {
    String auth = x.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.startsWith("Basic ")) return null;
    String[] up = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
    return up.length == 2 ? users.login(up[0], up[1]) : null;
  }

  private Map<String, Object> session(HttpExchange x)
  {
    String cookie = x.getRequestHeaders().getFirst("Cookie");
    String id = cookie != null && cookie.startsWith("hxsession=") ? cookie.substring(10) : null;
    if (id == null || !sessions.containsKey(id))
    {
      id = UUID.randomUUID().toString();
      sessions.put(id, new HashMap<>());
      x.getResponseHeaders().set("Set-Cookie", "hxsession=" + id);
    }
    return sessions.get(id);
  }

  /** The fields of a form body; the first of a name counts. */
  private static Map<String, String> parse(String body)
  {
    Map<String, String> form = new LinkedHashMap<>();
    if (body != null)
      for (String pair : body.split("&"))
      {
        String[] kv = pair.split("=", 2);
        if (!kv[0].isEmpty()) form.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
      }
    return form;
  }

  private static String type(String res)
  {
    return res.endsWith(".js") ? "text/javascript" : res.endsWith(".css") ? "text/css" : res.endsWith(".png") ? "image/png" : "text/plain";
  }

  private static void reply(HttpExchange x, int status, String type, String text)
    throws IOException
  {
    byte[] b = text.getBytes(type.startsWith("image") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(status, b.length);
    try (OutputStream out = x.getResponseBody()) { out.write(b); }
  }

  private final BUserService users;
  private final Map<String, Object[]> views = new HashMap<>();
  private final Map<String, Map<String, Object>> sessions = new HashMap<>();
  private HttpServer server;
}
