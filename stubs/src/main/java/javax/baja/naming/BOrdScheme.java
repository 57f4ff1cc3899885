/* Stand-in of the framework (stubs/): an ord scheme, found by id; a module registers its own in META-INF/services/javax.baja.naming.BOrdScheme. */
package javax.baja.naming;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.baja.sys.BObject;

public abstract class BOrdScheme
  extends BObject
{
  public abstract String getId();

  /** Resolves the body of one ord part against the object the previous part gave. */
  public abstract BObject resolve(BObject base, String body);

  static synchronized BOrdScheme lookup(String id)
  {
    if (schemes.isEmpty())
    {
      for (BOrdScheme s : new BOrdScheme[] { new StandardSchemes("station"), new StandardSchemes("slot"), new StandardSchemes("service"), new StandardSchemes("bql"), new StandardSchemes("ip") })
        schemes.put(s.getId(), s);
      for (BOrdScheme s : ServiceLoader.load(BOrdScheme.class)) schemes.put(s.getId(), s);
    }
    BOrdScheme s = schemes.get(id);
    if (s == null) throw new UnresolvedException("unknown ord scheme " + id);
    return s;
  }

  private static final Map<String, BOrdScheme> schemes = new HashMap<>();
}
