/* Stand-in of the framework (stubs/): the response to a fox request. */
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

public class FoxResponse
  extends FoxMessage
{
  public FoxResponse(FoxRequest req) { super("response"); }
}
