/* Stand-in of the framework (stubs/): a remote station in the station network; its "alarms" child takes alarms routed to it. */
package com.tridium.fox.sys;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class NiagaraStation
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);

  public static final Type TYPE = Sys.loadType(NiagaraStation.class);
  public Type getType() { return TYPE; }
}
