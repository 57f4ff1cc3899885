/* Stand-in of the framework (stubs/): a module's texts, read from the properties file <module>.lexicon on the classpath. */
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class Lexicon
{
  public static Lexicon make(String module) { return lexicons.computeIfAbsent(module, Lexicon::new); }

  /** The lexicon of the class's module. */
  public static Lexicon make(Class<?> cls) { return make(javax.baja.sys.Sys.getModuleForClass(cls).getModuleName()); }

  private Lexicon(String module)
  {
    // One file per module in this stub, whatever the locale; the framework looks lexicons up by
    // locale.
    try (InputStream in = Lexicon.class.getClassLoader().getResourceAsStream(module + ".lexicon"))
    {
      if (in != null) props.load(in);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  /** The text of the key, or def when the lexicon has none. */
  public String get(String key, String def) { return props.getProperty(key, def); }

  /** The text of the key, or the key itself when the lexicon has none. */
  public String getText(String key) { return get(key, key); }

  /** The text with {0}, {1}... replaced by the arguments. */
  public String getText(String key, Object[] args) { return MessageFormat.format(getText(key), args); }

  private static final Map<String, Lexicon> lexicons = new ConcurrentHashMap<>();
  private final Properties props = new Properties();
}
