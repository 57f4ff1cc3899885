/* Stand-in of the framework (stubs/): collects the html or script text of a web operation. */
package javax.baja.io;

public class HtmlWriter
{
  public HtmlWriter w(String s)
  {
    buf.append(s);
    return this;
  }

  /** Writes the text escaped for html, and for a quoted script string around it. */
  public HtmlWriter safe(String s)
  {
    for (char c : s.toCharArray())
    {
      switch (c)
      {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        case '\\': buf.append("&#92;"); break;
        case '\n': buf.append("&#10;"); break;
        case '\r': break;
        default: buf.append(c);
      }
    }
    return this;
  }

  public String toString() { return buf.toString(); }

  private final StringBuilder buf = new StringBuilder();
}
