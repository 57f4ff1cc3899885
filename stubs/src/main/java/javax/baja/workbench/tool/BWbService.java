/* Stand-in of the framework (stubs/): a workbench tool that runs as a service while started. */
package javax.baja.workbench.tool;

import javax.baja.agent.AgentList;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWbService
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BWbService.class);
  public Type getType() { return TYPE; }

  public void started() throws Exception { serviceStarted(); }
  public void stopped() throws Exception { serviceStopped(); }

  public void serviceStarted() throws Exception {}
  public void serviceStopped() throws Exception {}

  public AgentList getAgents(Context cx) { return new AgentList(); }

  /** The manager of the workbench's services. */
  public Manager getManager() { return manager; }

  public class Manager
  {
    /** True if this service, of that type, runs. */
    public boolean isRunning(Type type) { return getType() == type && BWbService.this.isRunning(); }
  }

  private final Manager manager = new Manager();
}
