/* Stand-in of the framework (stubs/): the station a fox session reaches. */
package com.tridium.fox.sys.broker;

import com.tridium.fox.sys.BFoxSession;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

public class BFoxStationSpace
  extends BObject
{
  public BFoxStationSpace(BFoxSession session) { this.session = session; }

  public BComponent getRootComponent() { return session.getStation(); }

  private final BFoxSession session;
}
