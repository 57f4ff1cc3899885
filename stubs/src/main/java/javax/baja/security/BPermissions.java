/* Stand-in of the framework (stubs/): permission bits, encoded as letters: r w i for operator read, write, invoke, R W I for admin, S for super user. */
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BPermissions
  extends BSimple
{
  public static final BPermissions none = new BPermissions(0);
  public static final BPermissions operatorRead = new BPermissions(1);
  public static final BPermissions operatorWrite = new BPermissions(2);
  public static final BPermissions adminWrite = new BPermissions(16);

  private BPermissions(int bits) { this.bits = bits; }

  /** True if every bit of p is here; a super user has all. */
  public boolean includes(BPermissions p) { return isSuperUser() || (bits & p.bits) == p.bits; }

  public boolean hasOperatorWrite() { return includes(operatorWrite); }
  public boolean hasAdminWrite() { return includes(adminWrite); }
  public boolean hasAdminInvoke() { return includes(new BPermissions(32)); }
  public boolean isSuperUser() { return (bits & 64) != 0; }

  public boolean equals(Object o) { return o instanceof BPermissions && ((BPermissions)o).bits == bits; }
  public int hashCode() { return bits; }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < LETTERS.length(); i++)
      if ((bits & (1 << i)) != 0) s.append(LETTERS.charAt(i));
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    int b = 0;
    for (char c : s.toCharArray()) b |= 1 << LETTERS.indexOf(c);
    return new BPermissions(b);
  }

  private static final String LETTERS = "rwiRWIS";
  private final int bits;
}
