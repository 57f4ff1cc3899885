/*
 * Converts alarm records to and from fox messages named "alarm": each property travels as its name
 * with an encoded string, decoded back through that property's default value.
 */
package com.tridium.alarm.fox;

import com.tridium.fox.message.FoxMessage;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.sys.BSimple;
import javax.baja.sys.Property;
import javax.baja.util.BUuid;

/**
 * Carries alarm records over fox: each slot of the record as its encoded string.
 */
public final class FoxAlarmCodec
{
  public static FoxMessage encodeAlarm(BAlarmRecord alarm)
  {
    FoxMessage msg = new FoxMessage("alarm");
    Property[] props = alarm.getPropertiesArray();
    for (int i = 0; i < props.length; i++)
      msg.add(props[i].getName(), ((BSimple)alarm.get(props[i])).encodeToString());
    return msg;
  }

  public static BAlarmRecord decodeAlarm(FoxMessage msg)
  {
    BAlarmRecord alarm = new BAlarmRecord(BUuid.DEFAULT);
    Property[] props = alarm.getPropertiesArray();
    for (int i = 0; i < props.length; i++)
    {
      String s = msg.getString(props[i].getName());
      // Slots missing from the message keep their defaults, so the uuid stays BUuid.DEFAULT unless
      // the message carries one.
      if (s != null) alarm.set(props[i], (BSimple)((BSimple)props[i].getDefaultValue()).decodeFromString(s), null);
    }
    return alarm;
  }
}
