/* Stand-in of the framework (stubs/): one web request on a view: its target, user, form and session, and the text written back. */
package javax.baja.hx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

public class HxOp
  implements Context
{
  HxOp(BComponent target, BUser user, String path, String body, Map<String, String> form, Map<String, Object> session)
  {
    this.target = target;
    this.user = user;
    this.path = path;
    this.body = body;
    this.form = form;
    this.session = session;
  }

  public HtmlWriter getHtmlWriter() { return out; }
  public void setDynamic() {}
  public void addJavaScript(String ord) { head.add("<script src=\"" + HxUtil.url(ord) + "\"></script>"); }
  public void addStyleSheet(String ord) { head.add("<link rel=\"stylesheet\" href=\"" + HxUtil.url(ord) + "\"/>"); }
  public void addOnload(String js) { onload.append(js); }
  public WebOp getWebOp() { return new WebOp(); }

  /** The name made unique on the page. */
  public String scope(String name) { return SCOPE + name; }

  public BObject get() { return target; }
  public BUser getUser() { return user; }
  public BPermissions getPermissionsForTarget() { return user.getPermissionsFor(target); }
  public String getPath() { return path; }
  public BOrd getOrd() { return BOrd.make(target.getNavOrd() + "|view:" + path); }
  public BFacets getFacets() { return BFacets.NULL; }

  /** The posted body, or null for a page request. */
  public String getUnsafePostBody() { return body; }
  public String getFormValue(String name) { return form.get(scope(name)); }
  public String getUnsafeFormValue(String name) { return form.get(scope(name)); }

  /** The names of the posted scoped fields, unscoped. */
  public String[] getFormKeys()
  {
    List<String> keys = new ArrayList<>();
    for (String k : form.keySet()) if (k.startsWith(SCOPE)) keys.add(k.substring(SCOPE.length()));
    return keys.toArray(new String[keys.size()]);
  }

  public Request getRequest() { return new Request(); }

  String form(String name) { return form.get(name); }

  public class Request
  {
    public Session getSession() { return new Session(); }
  }

  public class Session
  {
    public void setAttribute(String name, Object value) { if (value == null) session.remove(name); else session.put(name, value); }
    public Object getAttribute(String name) { return session.get(name); }
    public void removeAttribute(String name) { session.remove(name); }
  }

  public static class WebOp
  {
    public BComponent getProfileConfig() { return new BComponent(); }
  }

  private static final String SCOPE = "hx_";
  final List<String> head = new ArrayList<>();
  final StringBuilder onload = new StringBuilder();
  HtmlWriter out = new HtmlWriter();
  private final BComponent target;
  private final BUser user;
  private final String path;
  private final String body;
  private final Map<String, String> form;
  private final Map<String, Object> session;
}
