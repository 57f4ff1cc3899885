/* Stand-in of the framework (stubs/): a fox request; its command is interned. */
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

public class FoxRequest
  extends FoxMessage
{
  public FoxRequest(String command)
  {
    super("request");
    this.command = command.intern();
  }

  public final String command;
}
