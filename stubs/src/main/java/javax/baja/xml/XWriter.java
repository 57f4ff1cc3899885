/* Stand-in of the framework (stubs/): xml text escaping. */
package javax.baja.xml;

public final class XWriter
{
  /** The text with & < > " ' as entities; with escapeWhitespace, tabs and line breaks too. */
  public static String safeToString(String s, boolean escapeWhitespace)
  {
    StringBuilder b = new StringBuilder();
    for (char c : s.toCharArray())
    {
      if ("&<>\"'".indexOf(c) >= 0 || (escapeWhitespace && (c == '\n' || c == '\r' || c == '\t'))) b.append("&#").append((int)c).append(';');
      else b.append(c);
    }
    return b.toString();
  }
}
