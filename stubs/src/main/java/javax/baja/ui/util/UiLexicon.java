/* Stand-in of the framework (stubs/): the lexicon of the module an owner class ships in. */
package javax.baja.ui.util;

import javax.baja.sys.BModule;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;

public class UiLexicon
{
  public UiLexicon(Class<?> owner) { this(Sys.getModuleForClass(owner)); }

  private UiLexicon(BModule module)
  {
    this.module = module;
    lexicon = Lexicon.make(module.getModuleName());
  }

  /** The lexicon of the widgets' module. */
  public static final UiLexicon bajaui = new UiLexicon(Sys.getModule("bajaui"));

  /** The text of the key, or def when there is none. */
  public String get(String key, String def) { return lexicon.get(key, def); }

  public String getText(String key) { return lexicon.getText(key); }
  public String getText(String key, Object[] args) { return lexicon.getText(key, args); }

  public final BModule module;
  private final Lexicon lexicon;
}
