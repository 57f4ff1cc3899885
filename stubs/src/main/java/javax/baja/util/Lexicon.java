/* Stand-in of the framework (stubs/): the texts of a module. */
package javax.baja.util;

public class Lexicon
{
  public static Lexicon make(String module) { return new Lexicon(module); }

  private Lexicon(String module) { this.module = module; }

  private final String module;
}
