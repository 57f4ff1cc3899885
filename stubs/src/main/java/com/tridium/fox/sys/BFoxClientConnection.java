/* Stand-in of the framework (stubs/): the client end of a fox connection. */
package com.tridium.fox.sys;

public class BFoxClientConnection
  extends BFoxConnection
{
  /** Marks an object that has an interest in a client connection. */
  public interface Interest
  {
  }
}
