/* Stand-in of the framework (stubs/): slot name escaping; a character other than a letter, digit or _ becomes $xx (hex). */
package javax.baja.naming;

public final class SlotPath
{
  public static String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (char c : s.toCharArray())
    {
      if (c < 128 && (Character.isLetterOrDigit(c) || c == '_')) b.append(c);
      else for (byte x : String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8)) b.append(String.format("$%02x", x & 0xff));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    if (s.indexOf('$') < 0) return s;
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '$' && i + 2 < s.length() && isHex(s, i + 1)) { b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
      else b.writeBytes(String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
    return b.toString(java.nio.charset.StandardCharsets.UTF_8);
  }

  private static boolean isHex(String s, int i)
  {
    return Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
  }
}
