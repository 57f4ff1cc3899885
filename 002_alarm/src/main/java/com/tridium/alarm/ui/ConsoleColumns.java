package com.tridium.alarm.ui;

import com.tridium.alarm.BConsoleRecipient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BFormat;
import javax.baja.util.BUuid;

/**
 * A list of columns in the alarm data. A property column shows a property
 * of the AlarmRecord, an alarmData column shows and alarm data key. If there
 * are insufficient alarm data pairs available, then all columns displaying
 * those pairs will show empty data.
 */
public class ConsoleColumns
{
  /**
   * Columns begin with the items from AlarmRecord; alarmData columns are
   * added and removed using addDataColumn() and removeDataColumn().
   */
  public ConsoleColumns()
  {
    // Only a blank record is made, to list the BAlarmRecord properties; BAbsTime properties get a
    // TimeColumn and all others get a PropertyColumn.
    BAlarmRecord alarmRecord = new BAlarmRecord(BUuid.DEFAULT);
    Property[] props = alarmRecord.getPropertiesArray();
    
    columns = new ArrayList<Column>(props.length);
    
    for (Property prop : props)
    {
      if (prop.getType() ==  BAbsTime.TYPE)
      {
        columns.add(new TimeColumn(prop));
      }
      else
      {
        columns.add(new PropertyColumn(prop));
      }
    }
  }
  
  /**
   * Initialize the object with the alarm service view and context.
   */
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
  
  public Column getColumn(int index)
  {
    return columns.get(index);
  }
  
  /**
   * Add an alarmData column to the end of the list.
   */
  public void addDataColumn(String name, String key)
  {
    // Keys are stored slot-escaped, so callers pass the raw key and lookups escape it again before
    // comparing.
    columns.add(new DataColumn(name, SlotPath.escape(key)));
  }
  
  /**
   * Returns the removed index, or -1 when no data column has that key. Only the first match is
   * removed.
   */
  public int removeDataColumn(String key)
  {
    int index = dataColumnIndex(key);
    if (index != -1) columns.remove(index);
    return index;
  }
  
  public int dataColumnIndex(String key)
  {
    int count = columns.size();
    for (int i = 0; i < count; ++i)
    {
      Column dc = columns.get(i);
      if (dc instanceof DataColumn)
      {
        if (((DataColumn) dc).getKey().equals(SlotPath.escape(key)))
          return i;
      } 
    }
    return -1;
  }

  /**
   * A model which actually supports the columns managed by this object.
   */
  public void addModel(ConsoleTableModel model)
  {
    models.add(model);
  }

  /**
   * Unregister a model.
   */
  public void removeModel(ConsoleTableModel model)
  {
    models.remove(model);
  }

  /**
   * Notify the registered models that the columns have been modified.
   */
  public void fireModified()
  {
    int count = models.size();
    for (int i = 0; i < count; ++i)
    {
      models.get(i).columnsModified();
    }
  }

  /**
   * A column within this ConsoleColumns object.
   */
  public static abstract class Column
  {
    public abstract String getName();
    
    public abstract String getQueryName();

    /**
     * Get the value of this column for the alarm. This is the <b>default</b> value.
     * @return The data object.
     */
    public abstract Object getValue(BAlarmRecord alarm);

     /**
     * Get the value of this column for the alarm. This is the <b>context-specific</b> value.
     * @return The data object.
     */
    public Object getValue(BAlarmRecord alarm, Context cx)
    {
       return getValue(alarm);
    }

  }
  
  /**
   * A column that displays an AlarmRecord property.
   */
  public class PropertyColumn extends Column
  {
    public PropertyColumn(Property prop)
    {
      this.prop = prop;
    }
  
    /**
     * Get the name from the property's default display name.
     * @return The display name string.
     */
    public String getName()
    {
      return prop.getDefaultDisplayName(null);
    }
  
    /**
     * Get the value of the property.
     * @return The property's value.
     */
    public Object getValue(BAlarmRecord alarm)
    {
      return getValue(alarm, null);
    }

    // The source column prefers the formatted "sourceName" alarm data when present
    public Object getValue(BAlarmRecord alarm, Context cx)
    {
      // An empty or missing sourceName falls back to the raw source ORD list; otherwise it is
      // treated as a format and applied to the alarm.
      if (prop.equals(BAlarmRecord.source))
      {
        BString value = (BString)alarm.getAlarmData().get("sourceName");
        if (value == null || value == BString.DEFAULT)
        {
          return alarm.get(prop);
        }

        return BFormat.make(value.toString(cx)).format(alarm);
      }
      else if(prop.equals(BAlarmRecord.alarmClass))
      {
        return getAlarmClassDisplayName(alarm);
      }
      else
      {
        return alarm.get(prop);
      }
    }
  
    
    public String getQueryName()
    {
      return prop.getName();
    }

    private Property prop;
  }

  /**
   * A column that displays an AlarmRecord time property.
   */
  public class TimeColumn extends PropertyColumn
  {
    public TimeColumn(Property prop)
    {
      super(prop);
    }
  
    public Object getValue(BAlarmRecord alarm)
    {
      BAbsTime time = (BAbsTime)super.getValue(alarm);
      return time;
    }
  }

  /**
   * A column that displays arbitrary values from the alarm data.
   */
  public class DataColumn extends Column
  {
    public DataColumn(String name, String key)
    {
      this.name = name;
      this.key = key;
    }
    
    /**
     * Get the column name.
     *
     * @return The column name.
     */
    public String getName()
    {
      // The name resolved here is cached in the field, so the lexicon and friendly-name lookups
      // run only until a name is found.
      if (name == null)
      {
        // Try to get a lexicon entry for this key
        name = lexicon.get("alarmData." + key, null);
      }

      if (name == null)
      {
        // No lexicon entry, so use a friendly form of the key instead
        name = TextUtil.toFriendly(key);
      }
      
      // The key is stored escaped, so the name made from it is unescaped before it is shown.
      return SlotPath.unescape(name);
    }


    /**
     * Get the alarm data key.
     *
     * @return The alarm data key.
     */
    public String getKey()
    {
      return key;
    }

    /**
     * Get the value in the alarm data.
     *
     * @return The formatted value, or an empty string if the key is absent.
     */
    public Object getValue(BAlarmRecord alarm)
    {
      // sourceOrd is read from the record's source and not from the alarm data facets.
      if (key.equals("sourceOrd"))
      {
        return alarm.getSource();
      }

      BFacets alarmData = alarm.getAlarmData();
      Object val = alarmData.get(key);

      if (val == null)
      {
        return "";
      }
 
      // Alarm data values are treated as format patterns and applied to the alarm, so any pattern
      // text in a value is expanded against the record.
      val = BFormat.make(val.toString()).format(alarm);

      return val;
    }

    public String getQueryName()
    {
      return "alarmData." + key;
    }

    /** The column's name. */
    private String name;
   
    /** The alarm data key for this column. */
    private String key;
  }


  /**
   * Get an instance of the alarm service for a recipient.
   */
  private BAlarmService getAlarmService(BConsoleRecipient recipient)
  {

    try
    {

      return (BAlarmService)BOrd.make("service:alarm:AlarmService").resolve(recipient).get();

    }
    catch(Exception e)
    {
      return null;
    }
  }

  private class AlarmClassKey
  {
    public AlarmClassKey(String station, String alarmClass)
    {
      this.station=station;
      this.alarmClass=alarmClass;
    }

    String station;
    String alarmClass;

    /**
     * Station and alarm class together form the cache key, because the same class name can have
     * different display names on different stations.
     */
    public boolean equals(Object obj)
    {
      if (obj instanceof AlarmClassKey)
      {
        AlarmClassKey key = (AlarmClassKey)obj;
        return (key.station.equals(station) && key.alarmClass.equals(alarmClass));
      }
      return false;
    }

    public int hashCode()
    {
      // The separator keeps pairs such as "ab"+"c" and "a"+"bc" from joining into the same string.
      return (station+"|"+alarmClass).hashCode();
    }
  }

  protected String getAlarmClassDisplayName(BAlarmRecord aAlarmRecord)
  {
    final String alarmClass = aAlarmRecord.getAlarmClass();
    // Before init there is no service view or context, so the raw class name is returned.
    if (!inited) return alarmClass;

    BOrdList almSrc = aAlarmRecord.getSource();
    // The last ORD in the source list is used; an empty source list would make the index -1 and
    // throw.
    BOrd almOrd = almSrc.get(almSrc.size()-1);
    String station = almOrd.toString();
    // Keeps only the part before "|station:|", so alarms from one station share one key.
    if (station.indexOf("|station:|")>=0){
       station = station.substring(0,station.indexOf("|station:|"));
    }
    AlarmClassKey key = new AlarmClassKey(station,alarmClass);
    String displayName = alarmClassDisplayNames.get(key);

    if (displayName==null) {


      BAlarmService alarmSvc = alarmServiceView.getAlarmService(aAlarmRecord);
      // When no service is found the raw name is returned and nothing is cached, so the lookup is
      // tried again on the next call.
      if (alarmSvc==null) return alarmClass;

      displayName = alarmSvc.getAlarmClassDisplayName(BString.make(alarmClass),cx).toString();
      alarmClassDisplayNames.put(key,displayName);
    }

    return displayName;


  }



  protected List<ConsoleTableModel> models = new ArrayList<ConsoleTableModel>();

  protected BIAlarmServiceView alarmServiceView;

  /** List of columns. */
  protected List<Column> columns;

  protected Map<AlarmClassKey,String> alarmClassDisplayNames = new HashMap<AlarmClassKey,String>();

  private boolean inited = false;
  Context cx;

  public static final UiLexicon lexicon = new UiLexicon(BAlarmConsole.class);
}
