/* Stand-in of the framework (stubs/): a module, known by its name; its lexicon is <name>.lexicon. */
package javax.baja.sys;

public class BModule
  extends BObject
{
  BModule(String name) { this.name = name; }

  public String getModuleName() { return name; }

  private final String name;
}
