/* Stand-in of the framework (stubs/): a web command with a name and an enable policy. */
package com.tridium.smartTableHx;

import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.HxOp;

public class SmartCommand
  extends Command
{
  public SmartCommand(BHxView view) { super(view); }

  /** The name scoped to the view's ord. */
  public static String scopeWithOrd(String name, HxOp op) { return op.getOrd() + "|" + name; }

  /** The table is written again by the command's own script, so nothing more is needed. */
  public static void forceUpdate(HxOp op) {}
}
