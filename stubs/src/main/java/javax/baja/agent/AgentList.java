/* Stand-in of the framework (stubs/): the type specs of the views offered on an object. */
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

public class AgentList
{
  public void remove(String typeSpec) { specs.remove(typeSpec); }

  private final List<String> specs = new ArrayList<>();
}
