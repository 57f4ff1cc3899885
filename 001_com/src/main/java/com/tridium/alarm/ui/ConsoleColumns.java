package com.tridium.alarm.ui;

import com.tridium.alarm.BConsoleRecipient;

import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BFormat;

public class ConsoleColumns
{
  public ConsoleColumns()
  {
    // Columns come from the properties of an empty alarm record, in property order; absolute time
    // properties get a time column.
    BAlarmRecord alarm = new BAlarmRecord();
    Property[] props = alarm.getPropertiesArray();
    columns = new ArrayList(props.length);
    for (int i = 0; i < props.length; i++)
      if (props[i].getType() == BAbsTime.TYPE)
        columns.add(new TimeColumn(props[i]));
      else
        columns.add(new PropertyColumn(props[i]));
  }

  public void init(BIAlarmServiceView alarmServiceView, Context cx)
  {
    this.alarmServiceView = alarmServiceView;
    this.cx = cx;
    inited = true;
  }

  public int getColumnCount()
  {
    return columns.size();
  }

  public Column getColumn(int column)
  {
    return (Column)columns.get(column);
  }

  public void addDataColumn(String name, String key)
  {
    // The key is stored escaped; lookups escape their argument as well, so callers pass keys
    // unescaped.
    columns.add(new DataColumn(name, SlotPath.escape(key)));
  }

  public int removeDataColumn(String key)
  {
    // Returns the removed index, or -1 when no column has that key.
    int rc = dataColumnIndex(key);
    if (rc != -1)
      columns.remove(rc);
    return rc;
  }

  public int dataColumnIndex(String key)
  {
    for (int i = 0, n = columns.size(); i < n; i++)
    {
      Column col = (Column)columns.get(i);
      if (col instanceof DataColumn && ((DataColumn)col).key.equals(SlotPath.escape(key)))
        return i;
    }
    return -1;
  }

  public void addModel(ConsoleTableModel model)
  {
    models.add(model);
  }

  public void removeModel(ConsoleTableModel model) { models.remove(model); }

  /**
   * Every registered table model is told the columns changed, after add or remove calls made by
   * the caller.
   */
  public void fireModified()
  {
    for (int i = 0, n = models.size(); i < n; i++)
    {
      ConsoleTableModel model = (ConsoleTableModel)models.get(i);
      model.columnsModified();
    }
  }

  public abstract static class Column
  {
    public abstract String getName();
    public abstract Object getValue(BAlarmRecord alarm);
    public abstract String getQueryName();
    public Object getValue(BAlarmRecord alarm, Context cx) { return getValue(alarm); }
  }

  public class PropertyColumn extends Column
  {
    public PropertyColumn(Property prop) { this.prop = prop; }

    public String getName() { return prop.getDefaultDisplayName(null); }

    public Object getValue(BAlarmRecord alarm) { return getValue(alarm, null); }

    public Object getValue(BAlarmRecord alarm, Context cx)
    {
      // The source column shows the alarm data's sourceName format when one is set, and falls back
      // to the raw source property when it is missing or is the default string.
      if (prop.equals(BAlarmRecord.source))
      {
        BString s = (BString)alarm.getAlarmData().get("sourceName");
        if (s == null || s == BString.DEFAULT)
          return alarm.get(prop);
        BFormat f = BFormat.make(s.toString(cx));
        return f.format(alarm);
      }
      if (prop.equals(BAlarmRecord.alarmClass))
        return getAlarmClassDisplayName(alarm);
      return alarm.get(prop);
    }

    public String getQueryName() { return prop.getName(); }

    private Property prop;
  }

  public class TimeColumn extends PropertyColumn
  {
    public TimeColumn(Property prop) { super(prop); }
    public Object getValue(BAlarmRecord alarm)
    { return (BAbsTime)super.getValue(alarm); }
  }

  public class DataColumn extends Column
  {
    public DataColumn(String name, String key) { this.name = name; this.key = key; }

    public String getName()
    {
      // A null name is resolved once and cached: first from the lexicon, then from a friendly form
      // of the key.
      if (name == null)
        name = lexicon.get("alarmData." + key, null);
      if (name == null)
        name = TextUtil.toFriendly(key);
      return SlotPath.unescape(name);
    }

    public String getKey() { return key; }

    public Object getValue(BAlarmRecord alarm)
    {
      // The sourceOrd key reads the record's source and not the alarm data.
      if (key.equals("sourceOrd"))
        return alarm.getSource();

      BObject val = alarm.getAlarmData().get(key);
      // A missing data value shows as an empty string; a present one is formatted as a pattern
      // against the alarm.
      if (val == null)
        return "";

      BFormat f = BFormat.make(val.toString());
      return f.format(alarm);
    }

    public String getQueryName() { return "alarmData." + key; }

    private String name;
    private String key;
  }
  private BAlarmService getAlarmService(BConsoleRecipient recip)
  {
    try{return (BAlarmService)BOrd.make("serivce:alarm:AlarmService").resolve(recip).get();}
    catch(Exception e){return null;}
  }
  private class AlarmClassKey
  {
    public AlarmClassKey(String station, String alarmClass)
    {
      this.station = station; this.alarmClass = alarmClass;
    }
    public boolean equals(Object o)
    {
      if (o instanceof AlarmClassKey)
      {
        AlarmClassKey k = (AlarmClassKey)o;
        return k.station.equals(station) && k.alarmClass.equals(alarmClass);
      }
      return false;
    }

    public int hashCode()
    {
      // Hashing the joined string matches equals, which compares both fields.
      return new String(station + "|" + alarmClass).hashCode();
    }

    String station;
    String alarmClass;
  }
  protected String getAlarmClassDisplayName(BAlarmRecord a)
  {
    String name = a.getAlarmClass();
    // Before init there is no view to ask for a service, so the raw class name is shown.
    if(!inited)
      return name;

    BOrdList ords = a.getSource();
    // The last source ord is cut at "|station:|", so classes of the same name on different
    // stations are cached separately.
    String station = ords.get(ords.size() - 1).toString();
    if (station.indexOf("|station:|") >= 0)
      station = station.substring(0, station.indexOf("|station:|"));

    AlarmClassKey key = new AlarmClassKey(station, name);
    String value = (String)alarmClassDisplayNames.get(key);
    if (value == null)
    {
      BAlarmService serv = alarmServiceView.getAlarmService(a);
      if (serv == null)
      {
        // When no service is found the raw name is returned but not cached, so a later call can
        // still resolve it.
        value = name;
      } else
      {
        value = serv.getAlarmClassDisplayName(BString.make(name), cx).toString();
        alarmClassDisplayNames.put(key, value);
      }
    }
    return value;
  }

  protected ArrayList models = new ArrayList();
  protected ArrayList columns;
  protected BIAlarmServiceView alarmServiceView;
  protected HashMap alarmClassDisplayNames = new HashMap();
  private boolean inited = false;
  Context cx;
  // UiLexicon
  public static final UiLexicon lexicon = new UiLexicon(BAlarmConsole.class);
}
