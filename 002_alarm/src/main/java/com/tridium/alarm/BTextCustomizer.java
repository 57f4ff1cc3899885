package com.tridium.alarm;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * A text operation and the format text it applies.
 */
public class BTextCustomizer
  extends BStruct
{
  /**
   * Slot for the {@code op} property.
   */
  public static final Property op = newProperty(0, BTextOp.replace, null);
  public BTextOp getOp() { return (BTextOp)get(op); }
  public void setOp(BTextOp v) { set(op, v, null); }

  /**
   * Slot for the {@code text} property.
   */
  public static final Property text = newProperty(0, BFormat.make(""), null);
  public BFormat getText() { return (BFormat)get(text); }
  public void setText(BFormat v) { set(text, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextCustomizer.class);
}
