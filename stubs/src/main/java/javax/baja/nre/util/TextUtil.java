/* Stand-in of the framework (stubs/): text helpers. */
package javax.baja.nre.util;

public final class TextUtil
{
  /** "sourceState" becomes "Source State": a capital first letter and a space before each capital after a small letter. */
  public static String toFriendly(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (i > 0 && Character.isUpperCase(c) && Character.isLowerCase(s.charAt(i - 1))) b.append(' ');
      b.append(i == 0 ? Character.toUpperCase(c) : c);
    }
    return b.toString();
  }

  public static String[] split(String s, char sep) { return s.split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1); }

  public static String join(String[] parts, char sep) { return String.join(String.valueOf(sep), parts); }

  public static String replace(String s, String from, String to) { return s.replace(from, to); }
}
