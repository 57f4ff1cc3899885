/* Stand-in of the framework (stubs/): when a smart command is enabled. */
package com.tridium.smartTableHx;

import javax.baja.sys.BFrozenEnum;

public final class BCommandEnablePolicy
  extends BFrozenEnum
{
  public static final BCommandEnablePolicy always = new BCommandEnablePolicy(0, "always");

  private BCommandEnablePolicy(int ordinal, String tag) { super(ordinal, tag); }
}
