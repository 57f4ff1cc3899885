/* Stand-in of the framework (stubs/): a named item of a fox message. */
package com.tridium.fox.message;

public class FoxTuple
{
  public FoxTuple(String name) {}
}
