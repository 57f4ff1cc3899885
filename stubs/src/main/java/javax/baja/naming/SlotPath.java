/* Stand-in of the framework (stubs/): slot names, where each character other than a letter, digit or '_' is escaped. */
package javax.baja.naming;

public final class SlotPath
{
  /** Escapes a character as $xx, or as ~xxxx past 0xff. */
  public static String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (char c : s.toCharArray())
    {
      if (c < 0x80 && (Character.isLetterOrDigit(c) || c == '_')) b.append(c);
      else b.append(String.format(c < 0x100 ? "$%02x" : "~%04x", (int)c));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      int n = c == '$' ? 2 : c == '~' ? 4 : 0;
      if (n == 0) { b.append(c); continue; }
      b.append((char)Integer.parseInt(s.substring(i + 1, i + 1 + n), 16));
      i += n;
    }
    return b.toString();
  }
}
