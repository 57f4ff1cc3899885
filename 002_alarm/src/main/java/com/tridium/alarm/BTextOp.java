package com.tridium.alarm;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What a text customizer does with its text: replaces the text it is given,
 * or puts its text before or after it.
 */
public final class BTextOp
  extends BFrozenEnum
{
  /**
   * Ordinals 0 to 2 follow declaration order.
   */
  public static final BTextOp replace = new BTextOp(0, "replace");
  public static final BTextOp prepend = new BTextOp(1, "prepend");
  public static final BTextOp append = new BTextOp(2, "append");

  /**
   * The constructor is private, so these three ops are the only instances.
   */
  private BTextOp(int ordinal, String tag) { super(ordinal, tag); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextOp.class);
}
