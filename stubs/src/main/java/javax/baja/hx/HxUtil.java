/* Stand-in of the framework (stubs/): html helpers of web views. */
package javax.baja.hx;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.baja.gx.BImage;

public final class HxUtil
{
  /** Writes an img of the image; module:// ords are served under /module/. */
  public static void makeImage(BImage img, String attrs, String title, String quote, HxOp op)
  {
    op.getHtmlWriter().w("<img src=" + quote + url(img.toString()) + quote + (attrs == null ? "" : " " + attrs) + "/>");
  }

  public static String encodeURLForHref(String ord) { return url(ord); }

  static String url(String ord)
  {
    if (ord.startsWith("module://")) return "/module/" + ord.substring(9);
    return "/ord?" + URLEncoder.encode(ord, StandardCharsets.UTF_8);
  }

  /** A quoted script string. */
  static String js(String s)
  {
    StringBuilder b = new StringBuilder("\"");
    for (char c : s.toCharArray())
    {
      if (c == '"' || c == '\\') b.append('\\').append(c);
      else if (c == '\n') b.append("\\n");
      else if (c == '\r') continue;
      else if (c == '<') b.append("\\u003c");
      else b.append(c);
    }
    return b.append('"').toString();
  }
}
