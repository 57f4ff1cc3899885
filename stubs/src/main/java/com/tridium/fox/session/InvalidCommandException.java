/* Stand-in of the framework (stubs/): a channel got a command it does not know. */
package com.tridium.fox.session;

public class InvalidCommandException
  extends Exception
{
  public InvalidCommandException(String command) { super(command); }
}
