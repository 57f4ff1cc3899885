/* Stand-in of the framework (stubs/): a web command; the page fires it as an event and runs the script its handle writes back. */
package javax.baja.hx;

import javax.baja.gx.BImage;

public class Command
{
  public Command(BHxView view) {}

  public String getId() { return id; }

  public String getDisplayName(HxOp op) { return getClass().getSimpleName(); }

  public BImage getIcon(HxOp op) { return null; }

  /** Writes the script the page runs for this event. */
  public void handle(HxOp op) throws Exception {}

  /** The script that fires this command, quoted for an html attribute. */
  public String getInvokeCode(HxOp op)
  {
    return "hx.fireEvent(&quot;" + op.getPath() + "&quot;,&quot;" + getId() + "&quot;);";
  }

  String id;
}
