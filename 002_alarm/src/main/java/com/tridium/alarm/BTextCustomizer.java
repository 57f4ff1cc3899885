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

  ////////////////////////////////////////////////////////////////
  // Property "op"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code op} property.
   * @see #getOp
   * @see #setOp
   */
  public static final Property op = newProperty(0, BTextOp.replace, null);

  /**
   * Get the {@code op} property.
   * @see #op
   */
  public BTextOp getOp() { return (BTextOp)get(op); }

  /**
   * Set the {@code op} property.
   * @see #op
   */
  public void setOp(BTextOp v) { set(op, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "text"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code text} property.
   * @see #getText
   * @see #setText
   */
  public static final Property text = newProperty(0, BFormat.make(""), null);

  /**
   * Get the {@code text} property.
   * @see #text
   */
  public BFormat getText() { return (BFormat)get(text); }

  /**
   * Set the {@code text} property.
   * @see #text
   */
  public void setText(BFormat v) { set(text, v, null); }

  /**
   * TYPE is loaded from this class, so subclasses report this type unless they override getType.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextCustomizer.class);
}
