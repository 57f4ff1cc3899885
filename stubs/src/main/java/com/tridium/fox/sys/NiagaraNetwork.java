/* Stand-in of the framework (stubs/): the station network service (niagaraDriver:NiagaraNetwork); its children are the remote stations. */
package com.tridium.fox.sys;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class NiagaraNetwork
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(NiagaraNetwork.class);
  public Type getType() { return TYPE; }

  /** The station of that name, or null. */
  public NiagaraStation getStation(String name)
  {
    BValue v = get(name);
    return v instanceof NiagaraStation ? (NiagaraStation)v : null;
  }
}
