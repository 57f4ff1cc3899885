/*
 * Renders a browser alarm console and carries out operator actions on open alarms through HTML and
 * JavaScript fragments. write emits an empty page frame; its onload fires the sort command, whose
 * handler fills the records table and the command bar by writing JavaScript that assigns innerHTML
 * to scoped element ids. Records come from BQL queries: showAll groups the console recipient's
 * alarms by source into SourceAlarm totals, and showRecurringAlarms lists every record of one
 * source. Acknowledge, add-notes and force-clear act on the checked rows, either by uuid or by the
 * row's source ord, and then rebuild the same table. Whether the view is in recurring mode, and
 * whether auto refresh is off, is kept in HTTP session attributes under keys built by sessionScope
 * and SmartCommand.scopeWithOrd, because one shared view instance serves every request.
 */
package com.tridium.alarm.hx;

import com.tridium.alarm.BConsoleRecipient;
import com.tridium.bql.filter.BAbsTimeFilter;
import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.smartTableHx.BCommandEnablePolicy;
import com.tridium.smartTableHx.SmartCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.AlarmException;
import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BSourceState;
import javax.baja.collection.BITable;
import javax.baja.gx.BImage;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.SortUtil;
import javax.baja.nre.util.TextUtil;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Cursor;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.BUuid;
import javax.baja.util.Lexicon;
import javax.baja.xml.XWriter;

public class BHxAlarmConsole extends BHxView
{
  /**
   * Shared instance; the constructor is protected, so all requests go through this object and its
   * command fields, and per-user state must live in the session rather than in fields.
   */
  public static final BHxAlarmConsole INSTANCE = new BHxAlarmConsole();
  
  public Type getType()                      { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxAlarmConsole.class);
  
  /**
   * Each command is registered as an event so the hx framework can route a fired id back to it;
   * the column headers fire the sort command by its id, and the onload in write invokes it too.
   */
  protected BHxAlarmConsole()
  {
    registerEvent(acknowledge     = new Acknowledge(this));
    registerEvent(showRecurring   = new ShowRecurring(this));
    registerEvent(showAll         = new ShowAll(this));
    registerEvent(showDetails     = new ShowDetails(this));
    registerEvent(forceClear      = new ForceClear(this));
    registerEvent(sort            = new SortCommand(this));
    registerEvent(addNotes        = new AddNotes(this));
    registerEvent(autoRefreshToggle = new AutoRefreshToggle(this));
  }
  
////////////////////////////////////////////////////////////////
// Write 
////////////////////////////////////////////////////////////////

  public void write(HxOp op)
    throws Exception
  {
      // The records table gets only its header and a placeholder row here; real rows arrive when
      // the sort command runs from the onload hook added at the end.
      HtmlWriter out = op.getHtmlWriter();
    
      // Setup op
      op.setDynamic();
      op.addJavaScript("module://alarm/com/tridium/alarm/hx/alarm.js");
      op.addStyleSheet("module://alarm/com/tridium/alarm/hx/alarm.css");
      BDynamicEnum theme = (BDynamicEnum) op.getWebOp().getProfileConfig().get("selectedHxTheme");
      String themeName = theme == null ? null : theme.getTag();
      if ((themeName != null) && (!themeName.isEmpty())) {
        op.addStyleSheet("module://theme"+themeName+"/ux/theme.css");
      }
      
      // Write table (all wrapped in class to make themable == "alarmconsole-background")
      out.w("<div class=\"alarmconsole-background\">");
      out.w("<table height='100%' width='100%' cellspacing='0' cellpadding='0' >");
      // - title
      out.w("<tr><td>");
      // The scoped ids tableTitle, tableRecords, records and commands are the targets that the
      // command handlers later rewrite through document.getElementById, so they must stay in step
      // with those handlers.
      out.w("<div id=\"" + op.scope("tableTitle") + "\"" + "class=\"ux-table ux-table-head\">");
      writeTableTitle(false, op);
      out.w("</div>");
      out.w("</td></tr>");
      // - table
      out.w("<tr><td valign='top' height='100%' >");
      out.w("<div id=\"" + op.scope("tableRecords") + "\"");
      out.w(" style=\"overflow:auto; width:100%;\"");

      out.w(">");
      out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
      writeTableHeader(op, false);
      // The colspan of 9 matches the header cells: the checkbox, the icon column, six property
      // columns and Message.
      out.w("<tr><td colspan=\"9\">Loading...</td></tr>");
      out.w("</table></div>");
      out.w("</td></tr>"); // this cell will expand to height 100%
      // - commands
      out.w("<tr class=\"ux-table-row\"><td>");
      // Left empty on purpose; SortCommand fills it with writeCommands once the page has loaded.
      out.w("<div style=\"padding:10px; align:center; text-align:center;\" id=\"" + op.scope("commands") + "\">");
      out.w("</div>");
      out.w("</td></tr>");
      // - end table
      out.w("</table>");
      out.w("</div>"); 
      // Because the first data load goes through SortCommand.handle, the initial page also gets
      // its command bar and auto-refresh script from that handler.
      op.addOnload(sort.getInvokeCode(op));
  }

  @Override
  public void update(HxOp op) throws Exception
  {
    super.update(op);
  }
  
  /**
   * If the console recipient has a default time range, modify
   * the query to include an absolute timestamp range on the
   * alarm records.
   */
  private String addTimeRangeFilter(BConsoleRecipient recip, String query)
  {
    // A DEFAULT range leaves the query unchanged, as does an empty or null predicate. The appended
    // " and " only forms a valid query when the incoming query already ends with a where
    // condition.
    BDynamicTimeRange timeRange = recip.getDefaultTimeRange();
    
    if (!timeRange.equals(BDynamicTimeRange.DEFAULT))
    {
      BAbsTimeFilter timeFilter = new BAbsTimeFilter();
      timeFilter.initFromDynamicTimeRange(timeRange);
      String predicate = timeFilter.getPredicate(BAlarmRecord.timestamp.getName());
      if ((predicate != null) && (!predicate.isEmpty()))
      {
        return query + " and " + predicate;
      }
    }
    return query;
  }
  
  /**
   * Writes only the header and the body rows; each caller writes the opening table tag first,
   * inside a JavaScript string that assigns innerHTML.
   */
  public void showAll(HxOp op)
    throws Exception
  {
    BConsoleRecipient recip = (BConsoleRecipient)op.get();
    String query = recip.getInitialAlarmQuery(op.getUser());
    
    query = addTimeRangeFilter(recip, query);
    
    BOrd ord = BOrd.make(query);
    BITable<BAlarmRecord> result = (BITable)ord.resolve(recip).get();
    
    // Alarms are grouped by their BOrdList source, so grouping depends on BOrdList equality; each
    // source yields one row that shows its newest record and its ack counts.
    HashMap<BOrdList, SourceAlarm> sources = new HashMap<>();
    try (Cursor<BAlarmRecord> cur = result.cursor()){
      while(cur.next())
      {
        BAlarmRecord alarm = cur.get();
        BOrdList alarmSource = alarm.getSource();
        SourceAlarm rec = null;
        // The first record of a source creates its aggregate; putting the entry back for a source
        // already present only replaces it with the same object.
        if (sources.containsKey(alarmSource)) {
          rec = sources.get(alarmSource);
        }
        else {
          rec = new SourceAlarm();
        }
        // Each record is copied before update stores it, so the aggregate keeps its own records
        // after the cursor is closed.
        rec.update((BAlarmRecord)alarm.newCopy());
        sources.put(alarm.getSource(), rec);
      }
    }
    
    // HashMap order means nothing here; the sort below alone sets the row order.
    List<SourceAlarm> alarms = new ArrayList<>(sources.values());
      
    // Without a post body the list is sorted by timestamp, descending. Boolean.parseBoolean gives
    // false for null or for anything other than "true" in any case, so a missing sortAscending
    // also means descending.
    String sortCol = "timestamp";
    boolean sortAscending = false;
    if(op.getUnsafePostBody() != null) {
      if(op.getFormValue("sortBy") != null)
        sortCol = op.getFormValue("sortBy");
      try {
        sortAscending = Boolean.parseBoolean(op.getFormValue("sortAscending"));
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
      
    if(sortAscending == true)
      sortSourceAlarms(alarms, sortCol, SortUtil.ASCENDING);
    else
      sortSourceAlarms(alarms, sortCol, SortUtil.DESCENDING);
    
    writeTableHeader(op, true);
     
    // The row shows the aggregate's newest record and passes the aggregate along so the ack column
    // shows counts.
    for(int i = 0; i < alarms.size(); ++i) {
      SourceAlarm rec = alarms.get(i);
      BAlarmRecord alarm = rec.alarm;
      writeAlarmRow(op, alarm, rec);
    }
  }
  
  /**
   * Each command becomes a clickable span that runs its invoke code; the icon is drawn only when
   * getIcon returns non-null, and the display name is HTML-escaped. The auto-refresh toggle always
   * comes last.
   */
  public void writeCommands(AlarmCommand[] cmds, HxOp op)
    throws Exception
  {
      HtmlWriter out = op.getHtmlWriter();
      for(int i = 0; i < cmds.length; i++)
      {
          out.w("<span class=\"ux-btn\"").w(" onclick=\"").w(cmds[i].getInvokeCode(op)).w("\">");
          if (cmds[i].getIcon(op) != null)
          {
            HxUtil.makeImage(cmds[i].getIcon(op), null, null, "\"", op);
            out.w("&nbsp;");
          }
          out.safe(cmds[i].getDisplayName(op));
          out.w("</span>&nbsp;");
      }
      writeAutoRefreshToggle(op);
  }
  
  /**
   * Written only when a valid refresh interval is configured; its label and icon follow the
   * current per-session disabled flag.
   */
  private void writeAutoRefreshToggle(HxOp op)
  throws Exception {
    if (hasAutoRefresh()) {
      SmartCommand cmd = autoRefreshToggle;
      HtmlWriter out = op.getHtmlWriter();
      out.w("<span class=\"ux-btn\"").w(" onclick=\"").w(cmd.getInvokeCode(op)).w("\">");
      if (cmd.getIcon(op) != null)
      {
        HxUtil.makeImage(cmd.getIcon(op), null, null, "\"", op);
        out.w("&nbsp;");
      }
      out.safe(cmd.getDisplayName(op));
      out.w("</span>&nbsp;");
    }
  }
////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////
  public void ackAlarmByUuid(String uuid, String notes, HxOp op)
    throws Exception
  {  
    // A null uuid does nothing. queryLiteral throws IllegalArgumentException for values containing
    // a quote or a backslash, so the value cannot end the quoted BQL literal early.
    if(uuid == null)
      return;
    uuid = queryLiteral(uuid);
    
    // Only open alarms are searched, so a uuid that matches no open alarm acknowledges nothing.
    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where uuid = Uuid '" + uuid + "'");
    BITable<BAlarmRecord> result = (BITable)ord.resolve(op.get()).get();

    // The matches are copied and the cursor is closed before any acknowledge runs, so no record is
    // changed while the query result is still being read.
    List<BAlarmRecord> arr = new ArrayList<>();
    try (Cursor<BAlarmRecord> cur = result.cursor()) {
      while (cur.next()){
        arr.add((BAlarmRecord)cur.get().newCopy());
      }
    }
    
    for(int j = 0; j < arr.size(); ++j)
    {
      ackAlarm(arr.get(j), notes, op);
    }
  }
  
  /**
   * Like ackAlarmByUuid, but it only adds notes; addNotes checks operator write on each alarm
   * class before that record is written back.
   */
  public void addAlarmNoteByUuid(String uuid, String notes, HxOp op)
    throws AlarmException, IOException
  {  
    if(uuid == null)
      return;
    uuid = queryLiteral(uuid);
    
    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where uuid = Uuid '" + uuid + "'");
    BITable<BAlarmRecord> result = (BITable)ord.resolve(op.get()).get();

    List<BAlarmRecord> arr = new ArrayList<>();
    try (Cursor<BAlarmRecord> cur = result.cursor()) {
      while (cur.next()){
        arr.add((BAlarmRecord)cur.get().newCopy());
      }
    }

    // One connection serves every matching record and is closed by try-with-resources. When notes
    // is null, addNotes changes nothing, yet each record is still written back.
    try (AlarmDbConnection conn = getAlarmService().getAlarmDb().getDbConnection(null)) {
      for(int j = 0; j < arr.size(); ++j)
      {
        BAlarmRecord alarm = arr.get(j);
        addNotes(alarm, notes, op);
        conn.update(alarm);
      }
    }
  }
  
  /**
   * The source is the row checkbox's value, an escaped encoded OrdList. Every open alarm with that
   * source is acknowledged, which is how one grouped row acknowledges all of its records.
   */
  public void ackAlarmBySource(String src, String notes, HxOp op)
    throws Exception
  {  
    if(src == null)
      return;
    src = queryLiteral(src);
    
    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where source = OrdList '" + src + "'");
    BITable<BAlarmRecord> result = (BITable)ord.resolve(op.get()).get();

    List<BAlarmRecord> arr = new ArrayList<>();
    try (Cursor<BAlarmRecord> cur = result.cursor()){
      while (cur.next()){
        arr.add((BAlarmRecord)cur.get().newCopy());
      }
    }
    
    for(int j = 0; j < arr.size(); ++j)
    {
      ackAlarm(arr.get(j), notes, op);
    }
  }
  
  /**
   * Adds the same notes to every open alarm of the given source, with the same null and quote
   * rules as ackAlarmBySource.
   */
  public void addAlarmNoteBySource(String src, String notes, HxOp op)
    throws AlarmException, IOException
  {  
    if(src == null)
      return;
    src = queryLiteral(src);
    
    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where source = OrdList '" + src + "'");
    BITable<BAlarmRecord> result = (BITable)ord.resolve(op.get()).get();

    List<BAlarmRecord> arr = new ArrayList<>();
    try (Cursor<BAlarmRecord> cur = result.cursor()) {
      while (cur.next()){
        arr.add((BAlarmRecord)cur.get().newCopy());
      }
    }

    try (AlarmDbConnection conn = getAlarmService().getAlarmDb().getDbConnection(null)){
      for(int j = 0; j < arr.size(); ++j)
      {
        BAlarmRecord alarm = arr.get(j);
        addNotes(alarm, notes, op);
        conn.update(alarm);
      }
    }    
  }
  
  /**
   * Operator write is required on the alarm's class, or on the default class when the class name
   * no longer resolves. The record is marked ackPending with the user and time before it is
   * stored.
   */
  public void ackAlarm(BAlarmRecord alarm, String notes, HxOp op)
    throws Exception
  {
    BAlarmClass alarmClass = getAlarmService().lookupAlarmClass(alarm.getAlarmClass());
    if (alarmClass == null)  alarmClass = getAlarmService().getDefaultAlarmClass();
    op.getUser().check(alarmClass, BPermissions.operatorWrite);
     
    alarm.setUser(op.getUser().getUsername());
    alarm.setAckTime(BAbsTime.now());
    alarm.setAckState(BAckState.ackPending);

    addNotes(alarm, notes, op);
    try (AlarmDbConnection conn = getAlarmService().getAlarmDb().getDbConnection(null)){
      // Need to grab the record in AlarmDB to see if it has ackPending
      // If it is, then it already been ackPending. Just leave it alone.
      BAlarmRecord rec = conn.getRecord(alarm.getUuid());
      // A stored record that is already ackPending is left as it is in the database; either way
      // the alarm is then passed to the service's ackAlarm.
      if (rec == null || rec.getAckState() != BAckState.ackPending)
        conn.update(alarm); 
    }    
    getAlarmService().ackAlarm(alarm);
  }

  /**
   * A null note returns before the permission check, so nothing changes. The new note goes above
   * the old ones with a header line; for example, old "A" and new "B" give "## <now> - <user>
   * ##\nB\n\nA".
   */
  protected void addNotes(BAlarmRecord rec, String newNotes, HxOp op)
  {
    if (newNotes == null) return;

    // Notes change the record, so they need the same rights as an acknowledge
    BAlarmClass alarmClass = getAlarmService().lookupAlarmClass(rec.getAlarmClass());
    if (alarmClass == null)  alarmClass = getAlarmService().getDefaultAlarmClass();
    op.getUser().check(alarmClass, BPermissions.operatorWrite);
    
    BFacets alarmData = rec.getAlarmData();

    String oldNotes = "";
    if (alarmData.get("notes") != null)
        oldNotes = alarmData.get("notes").toString();

    StringBuffer notes = new StringBuffer();
    notes.append("## " + BAbsTime.now() + " - " + op.getUser().getUsername() + " ##\n");
    notes.append(newNotes);
    notes.append("\n\n");
    notes.append(oldNotes);
    
    // The record's alarm data is replaced by facets built from the old data together with the new
    // notes value.
    BFacets f = BFacets.make(alarmData, BFacets.make("notes", BString.make(notes.toString())));
    rec.setAlarmData(f);
  }
 
  /**
   * Admin write on the alarm class is required here, which is stricter than the operator write
   * used by acknowledge.
   */
  public void forceClearBySource(String src, HxOp op)
    throws Exception
  {  
    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where source = OrdList '" + queryLiteral(src) + "'");
    BITable<BAlarmRecord> result = (BITable)ord.resolve(op.get()).get();

    List<BAlarmRecord> arr = new ArrayList<>();
    try (Cursor<BAlarmRecord> cur = result.cursor()){
      while (cur.next()){
        arr.add((BAlarmRecord)cur.get().newCopy());
      }
    }
    
    // Each record is marked acknowledged and normal and tagged with the forceCleared facet holding
    // the username. A permission failure or any other exception stops the loop at that record and
    // is only printed, not rethrown; a value rejected by queryLiteral throws before this try and
    // does propagate.
    try
    {
      for(int j = 0; j < arr.size(); ++j)
      {
        BAlarmRecord alarm = arr.get(j);
        
        BAlarmClass alarmClass = getAlarmService().lookupAlarmClass(alarm.getAlarmClass());
        if (alarmClass == null)  alarmClass = getAlarmService().getDefaultAlarmClass();
        op.getUser().check(alarmClass, BPermissions.adminWrite);
        
        alarm.setUser(op.getUser().getUsername());
        alarm.setAckTime(BAbsTime.now());
        alarm.setAckState(BAckState.acked);
        alarm.setSourceState(BSourceState.normal);
        alarm.addAlarmFacet("forceCleared", BString.make(op.getUser().getUsername()));

        
        // Each record gets its own connection, and the service audits the force clear only after
        // the update has returned.
        try (AlarmDbConnection conn = getAlarmService().getAlarmDb().getDbConnection(null)){
          conn.update(alarm);
        }        
        getAlarmService().auditForceClear(alarm);
      }
    }
    catch (PermissionException e)
    {
      System.out.println("Invalid Permissions");
    }
    catch (Exception x)
    {
      System.out.println("Cannot find: " + src);
    }
  }
  
  /**
   * Same flow as forceClearBySource, but it matches a single uuid among the open alarms.
   */
  public void forceClearByUuid(String uuid, HxOp op)
    throws Exception
  {  
    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where uuid = Uuid '" + queryLiteral(uuid) + "'");
    BITable<BAlarmRecord> result = (BITable)ord.resolve(op.get()).get();

    List<BAlarmRecord> arr = new ArrayList<>();
    try (Cursor<BAlarmRecord> cur = result.cursor()) {
      while (cur.next()){
        arr.add((BAlarmRecord)cur.get().newCopy());
      }
    }
    
    try
    {
      for(int j = 0; j < arr.size(); ++j)
      {
        BAlarmRecord alarm = arr.get(j);
        
        BAlarmClass alarmClass = getAlarmService().lookupAlarmClass(alarm.getAlarmClass());
        if (alarmClass == null)  alarmClass = getAlarmService().getDefaultAlarmClass();
        op.getUser().check(alarmClass, BPermissions.adminWrite);
        
        alarm.setUser(op.getUser().getUsername());
        alarm.setAckTime(BAbsTime.now());
        alarm.setAckState(BAckState.acked);
        alarm.setSourceState(BSourceState.normal);
        alarm.addAlarmFacet("forceCleared", BString.make(op.getUser().getUsername()));

        try (AlarmDbConnection conn = getAlarmService().getAlarmDb().getDbConnection(null)) {
          conn.update(alarm);
        }        
        getAlarmService().auditForceClear(alarm);
      }
    }
    catch (PermissionException e)
    {
      System.out.println("Invalid Permissions");
    }
    catch (Exception x)
    {
      System.out.println("Cannot find: " + uuid);
    }
  }
  
////////////////////////////////////////////////////////////////
// Write
////////////////////////////////////////////////////////////////
  protected void writeTableTitle(boolean recurring, HxOp op)
    throws Exception
  {
      // The recurring variant adds an arrow image and the recurring label after the console title;
      // both texts come from the lexicon and are escaped.
      HtmlWriter out = op.getHtmlWriter();
      out.w("<span class=\"alarmConsole-title\">").safe(lexicon.getText("HxAlarmConsole.displayName")).w("</span>");
      if(recurring) {
          out.w("<span class=\"alarmConsole-title\">&nbsp;");
          HxUtil.makeImage(arrow, null, null, "\"", op);
          out.w("&nbsp;").safe(lexicon.getText("hx.recurringAlarms")).w("</span>");
      }
  }
  
  /**
   * Lists each record of one source separately, with no grouping. The source condition is added to
   * the recipient's initial query as a quoted string, and then the default time range is added as
   * well.
   */
  public void showRecurringAlarms(String src, HxOp op)
  throws Exception
   {
    HtmlWriter out = op.getHtmlWriter();
    
    BConsoleRecipient recip = (BConsoleRecipient)op.get();
    String query = recip.getInitialAlarmQuery(op.getUser());
    
    query = query + " and source='" + queryLiteral(src) + "'";
    
    query = addTimeRangeFilter(recip, query);
    
    BOrd ord = BOrd.make(query);
    BITable<BAlarmRecord> result = (BITable)ord.resolve(recip).get();
    
    List<BAlarmRecord> alarmArray = new ArrayList<>();
    try (Cursor<BAlarmRecord> cur = result.cursor()){
      while (cur.next()){
        alarmArray.add((BAlarmRecord)cur.get().newCopy());
      }
    }
    
    // Same sort defaults as showAll; any exception while reading the values is ignored here.
    String sortCol = "timestamp";
    boolean sortAscending = false;
    if(op.getUnsafePostBody() != null) {
      if(op.getFormValue("sortBy") != null)
        sortCol = op.getFormValue("sortBy");
      try {
        sortAscending = Boolean.parseBoolean(op.getFormValue("sortAscending"));
      } catch(Exception e) {
        
      }
    }
      
    if(sortAscending == true)
      sortAlarms(alarmArray, sortCol, SortUtil.ASCENDING);
    else
      sortAlarms(alarmArray, sortCol, SortUtil.DESCENDING);  

    // These hidden inputs travel with later posts. The command handlers test recurringAlarms to
    // stay in recurring mode and read source to rebuild the same list, and String.valueOf turns a
    // null source into "null".
    out.w("<input type=\"hidden\" name=\"" + op.scope("recurringAlarms") + "\" value=\"true\" />");
    out.w("<input type=\"hidden\" name=\"" + op.scope("source") + "\" value=\"").safe(String.valueOf(src)).w("\" />");
    
    writeTableHeader(op, true);
    
    for(int i = 0; i < alarmArray.size(); ++i)
    {
      BAlarmRecord alarm = alarmArray.get(i);
      // A null aggregate makes the ack column show this record's own ack state instead of counts.
      writeAlarmRow(op, alarm, null);
    }
    
  }
  
  /**
   * With showJs false, as in the initial write, the column headers are not clickable; the
   * select-all checkbox calls ac.selectAll, which is defined in the page's alarm.js.
   */
  protected void writeTableHeader(HxOp op, boolean showJs)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    
    out.w("<thead class=\"ux-table-head\">");
    out.w("<tr>");
    out.w("<th>");
    out.w("<input type=\"checkbox\" onclick=\"ac.selectAll(event);\"/>");
    out.w("</th>");
    out.w("<th>&nbsp;</th>");
    writeColumnHeader(op, BAlarmRecord.timestamp, showJs);
    writeColumnHeader(op, BAlarmRecord.source, showJs);
    writeColumnHeader(op, BAlarmRecord.sourceState, showJs);
    writeColumnHeader(op, BAlarmRecord.ackState, showJs);
    writeColumnHeader(op, BAlarmRecord.priority, showJs);
    writeColumnHeader(op, BAlarmRecord.alarmClass, showJs);
    out.w("<th>Message</th>");
    out.w("</tr>");
    out.w("</thead>");
  }
  
  /**
   * Reads the current sort settings the same way showAll does, so the header marks the column the
   * rows were actually sorted by.
   */
  protected void writeColumnHeader(HxOp op, Property property, boolean showJs)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    
    String sortCol = "timestamp";
    boolean sortAscending = false;
    if(op.getUnsafePostBody() != null) {
      if(op.getFormValue("sortBy") != null)
        sortCol = op.getFormValue("sortBy");
      try {
        sortAscending = Boolean.parseBoolean(op.getFormValue("sortAscending"));
      } catch(Exception e) {
        
      }
    } 
    
    out.w("<th>");
    
    // The click flips direction only on the current column. When it is descending the click sends
    // true, when it is ascending the click sends false, and any other column always starts
    // descending.
    boolean writeSort = false;
    if(property.getName().equals(sortCol))
      writeSort = !sortAscending;
    
    out.w("<span style=\"cursor: pointer; cursor: hand;\" ");
    // The JavaScript sits inside a double-quoted attribute, so its string quotes are written as
    // &quot;; it stores sortBy and sortAscending as form values and then fires the sort event.
    if(showJs)
      out.w("onclick=\"" +
          "hx.setFormValue(&quot;" + op.scope("sortBy") + "&quot;,&quot;" + property.getName() + "&quot;);" +
          "hx.setFormValue(&quot;" + op.scope("sortAscending") + "&quot;,&quot;" + writeSort + "&quot;);" +
          "hx.fireEvent(&quot;" + op.getPath() + "&quot;,&quot;" + sort.getId() + "&quot;);\"");
    out.w(">");

    out.safe(property.getDefaultDisplayName(op));
    
    // Only the sorted column gets an up or down arrow image.
    if(property.getName().equals(sortCol))
    {
      if(sortAscending == true)
        HxUtil.makeImage(sortAsc, null, null, "\"", op);
      else
        HxUtil.makeImage(sortDesc, null, null, "\"", op);
    }
    
    out.w("</span>");
    
    out.w("</th>");    
  }
  
  /**
   * A null rec means a recurring row that shows its own ack state; a non-null rec means a grouped
   * row that shows counts.
   */
  protected void writeAlarmRow(HxOp op, BAlarmRecord alarm, SourceAlarm rec) throws Exception
  {

    HtmlWriter out = op.getHtmlWriter();
    
    // The source text is the sourceName alarm-data entry, falling back to the source ord's string.
    // The cast assumes sourceName and msgText are stored as BString.
    BString source = (BString)alarm.getAlarmData().get("sourceName");
    if (source == null) source = BString.make(alarm.getSource().toString());
    BString msg = (BString)alarm.getAlarmData().get("msgText");
    if (msg == null) msg = BString.make("");
    
    // msgText is treated as a BFormat pattern and resolved against the alarm record; when it is
    // missing, the message is empty.
    BFormat msgFormat = BFormat.make(msg.toString());
    String msgText = msgFormat.format(alarm);
    
    // Order matters: alert is orange even when acknowledged; a non-normal alarm is yellow when
    // acknowledged and red when not; every other alarm keeps green.
    BImage img = greenAlarmImg;
    if (alarm.getSourceState() == BSourceState.alert)
        img = orangeAlarmImg;
    else if (alarm.isAcknowledged() && !alarm.isNormal())
        img = yellowAlarmImg;
    else if (!alarm.isAcknowledged() && !alarm.isNormal())
        img = redAlarmImg;

    String rowClass = "ux-table-row";
    
    out.w("<tr class=\"" + rowClass + "\">");
    out.w("<td align=\"center\" valign=\"middle\" style=\"padding:0;\">");
    // The checkbox name is "_" plus the uuid, which getSelection strips to recover the uuid. Its
    // value, the escaped encoded source, is what by-source commands read back with
    // getFormValue("_" + uuid). Browsers submit only checked boxes, so the selection is the set of
    // checked rows.
    out.w("<input type=checkbox ");
    out.w("id=\"" + op.scope(alarm.getUuid().toString()) + "\" ");
    out.w("name=\"" + op.scope("_" + alarm.getUuid().toString()) + "\" ");
    out.w("value=\"" + SlotPath.escape(alarm.getSource().encodeToString()) + "\">");
    out.w("</td>");

    out.w("<td align=\"right\">");
    // The icon entry is resolved as an ord relative to the console component's nav ord.
    if (alarm.getAlarmData().get("icon") != null) {
      BImage iconImg = BImage.make(BOrd.make(((BComponent)op.get()).getNavOrd(), alarm.getAlarmData().get("icon").toString()));
      HxUtil.makeImage(iconImg, null, null, "\"", op);
    }
    // With no hyperlinkOrd, a blank image is drawn where the link icon would go.
    if (alarm.getAlarmData().get("hyperlinkOrd") != null)
      makeAlarmHyperlink((alarm.getAlarmData().get("hyperlinkOrd").toString()), op);
    else
      HxUtil.makeImage(blankImg, null, null, "\"", op);
    
    // getVideoImage returns null here, so no camera icon is drawn unless a subclass overrides it.
    BImage cameraIcon = getVideoImage(alarm);
    if (cameraIcon != null) HxUtil.makeImage(cameraIcon, null, null, "\"", op);
    
    HxUtil.makeImage(img, null, null, "\"", op);
    out.w("</td>");
    
    out.w("<td>");
    
    // Timestamps show seconds but not milliseconds, together with the op's own context.
    BasicContext timestampContext = new BasicContext(op, HX_TIMESTAMP_FACETS);
    safe(out, alarm.getTimestamp().toString(timestampContext));
    out.w("</td>");
    out.w("<td>");
    safe(out, source.toString());
    out.w("</td>");
    out.w("<td >");
    safe(out, alarm.getSourceState().toString(op));
    out.w("</td>");

    // For example, 2 acked, 1 unacked and 0 pending gives "2 Acked / 1 Unacked"; with 1 pending it
    // adds " / 1 Ack Pending".
    if(rec != null)
    {
      if(rec.pendingCount == 0)
      {
        out.w("<td >");
        safe(out, rec.ackedCount + " Acked / " + rec.unackedCount + " Unacked");
        out.w("</td>");
      }
      else
      {
        out.w("<td >");
        safe(out, rec.ackedCount + " Acked / " + rec.unackedCount + " Unacked / " + rec.pendingCount + " Ack Pending");
        out.w("</td>");
      }
    }
    else
    {
      out.w("<td >");
      safe(out, alarm.getAckState().toString(op));
      out.w("</td>");
    }
    
    out.w("<td >");
    safe(out, "" + alarm.getPriority());
    out.w("</td>");
    
    out.w("<td >");
    // The class name goes through the alarm service's display-name lookup and is slot-path
    // unescaped before it is escaped for HTML.
    safe(out, SlotPath.unescape(getAlarmService().getAlarmClassDisplayName(BString.make(alarm.getAlarmClass()), op).toString()));
    out.w("</td>");
    
    out.w("<td >");
    safe(out, msgText);
    out.w("</td>");
    out.w("</tr>");
  } 
  
  /**
   * A null value passes through unchanged; any value containing ' or \ is rejected. For example,
   * "a'b" throws IllegalArgumentException, while "abc" is returned as is.
   */
  private static String queryLiteral(String value)
  {
    if (value != null && (value.indexOf('\'') >= 0 || value.indexOf('\\') >= 0))
      throw new IllegalArgumentException("Invalid query value");
    return value;
  }
  
  /**
   * Null, "", " " and "&nbsp;" all become one &nbsp; so empty cells still render; any other text
   * is HTML-escaped.
   */
  public static void safe(HtmlWriter out, Object object)
  {
    if (object == null)
    {
      out.w("&nbsp;");
    }
    else
    {
      String s = object.toString();
      if (s == null) out.w("&nbsp;");
      if(s.equals("")||s.equals(" ")||s.equals("&nbsp;"))
      {
        out.w("&nbsp;");
        return;
      }      
        
      out.safe(s);
    }
  }
  
  /**
   * Subclasses may override this to supply a camera icon for the row.
   */
  public BImage getVideoImage(BAlarmRecord alarm)
  { 
    return null;
  }
  
  /**
   * The ord is URL-encoded into the href, and a link image with the sort-image class is drawn
   * inside the anchor.
   */
  protected void makeAlarmHyperlink(String ord, HxOp op) throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();   
       
    out.w("<a href=\"" + HxUtil.encodeURLForHref(ord) + "\">");
    HxUtil.makeImage(linkImg, "class=\"hx-AlarmConsole-sortImg\"", null, "\"", op);
    out.w("</a>");
  }
////////////////////////////////////////////////////////////////
// Alarm Service
////////////////////////////////////////////////////////////////

  public BAlarmService getAlarmService()
  {
    // The service is looked up on first use and then cached in the field.
    if (alarmService == null)
      alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    return alarmService; 
  }
  BAlarmService alarmService;

////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////

  public AlarmCommand[] getCommands(boolean recurring, HxOp op)
  {
      List<AlarmCommand> arr = new ArrayList<>();
      arr.add(acknowledge);
      if(!recurring)
        arr.add(showRecurring);
      else
        arr.add(showAll);
      BPermissions permissions = op.getPermissionsForTarget();
      if (permissions.hasOperatorWrite())
        arr.add(addNotes);
      arr.add(showDetails);
      if (permissions.hasAdminWrite() || permissions.hasAdminInvoke())
        arr.add(forceClear);
      return arr.toArray(new AlarmCommand[arr.size()]);
  }
  
  /**
   * Shell sort with gaps n/2, n/4 and so on down to 1; a list of size 0 or 1 gives gap 0 and is
   * left unchanged. Keys come from SourceAlarm.get, and equal keys put the newer timestamp first
   * whichever direction is chosen.
   */
  private void sortSourceAlarms(List<SourceAlarm> entries, String column, Comparator<? super Object> comparator)
  {
    //basic shell sort implementation
    int i, j, incr;
    int n = entries.size();
    SourceAlarm tempValue;
    Object tempKey;
    incr = n / 2;
    while(incr >= 1)
    {
        for(i = incr; i < n; ++i)
        {
            tempValue = entries.get(i);
            tempKey = tempValue.get(column);
            for (j = i; j >= incr; j -= incr)
            {
                // A smaller key shifts the earlier entry right; on a tie, the entry is shifted
                // only when its timestamp is before the current one, so newer entries move ahead.
                if (comparator.compare(tempKey, entries.get(j-incr).get(column)) < 0)
                    entries.set(j, entries.get(j-incr));
                else if (comparator.compare(tempKey, entries.get(j-incr).get(column)) == 0)
                {
                  BAbsTime ts1 = (BAbsTime)(tempValue.get(BAlarmRecord.timestamp.getName()));
                  BAbsTime ts2 = (BAbsTime)(entries.get(j-incr).get(BAlarmRecord.timestamp.getName()));
                  if(ts2.isBefore(ts1))
                    entries.set(j, entries.get(j-incr));
                  else
                    break;
                }
                else
                    break;
            }
            // Drops the held entry into the slot that the shifting left open.
            entries.set(j, tempValue);
        }
      incr = incr / 2;
    }
  }
  /**
   * Same shell sort as sortSourceAlarms, for recurring rows that are single records; ties are
   * broken by getTimestamp, newest first.
   */
  private void sortAlarms(List<BAlarmRecord> entries, String column, Comparator<? super Object> comparator)
  {
    //basic shell sort implementation
    int i, j, incr;
    int n = entries.size();
    BAlarmRecord tempValue;
    Object tempKey;
    incr = n / 2;
    while(incr >= 1)
    {
        for(i = incr; i < n; ++i)
        {
            tempValue = entries.get(i);
            tempKey = tempValue.get(column);
            for (j = i; j >= incr; j -= incr)
            {
                if (comparator.compare(tempKey, entries.get(j-incr).get(column)) < 0)
                    entries.set(j, entries.get(j-incr));
                else if (comparator.compare(tempKey, entries.get(j-incr).get(column)) == 0)
                {
                  BAbsTime ts1 = tempValue.getTimestamp();
                  BAbsTime ts2 = entries.get(j-incr).getTimestamp();
                  if(ts2.isBefore(ts1))
                    entries.set(j, entries.get(j-incr));
                  else
                    break;
                }
                else
                    break;
            }
            entries.set(j, tempValue);
        }
      incr = incr / 2;
    }
  }
  
  /**
   * Holds the newest record of one source together with counts of its acknowledged, unacknowledged
   * and ack-pending records.
   */
  protected class SourceAlarm{
    /**
     * Starts with a placeholder record whose timestamp is NULL, so update replaces it with any
     * record whose timestamp is later. The field initializer runs first, so alarm is never null
     * here.
     */
    public SourceAlarm() {
      alarm.setTimestamp(BAbsTime.NULL);
    }
    
    /**
     * For the ackState column the sort key is "acked/unacked/pending", for example "2/1/0"; every
     * other name reads from the newest record.
     */
    public Object get(String name)
    {
      if(name.equals(BAlarmRecord.ackState.getName()))
      {
        return ackedCount + "/" + unackedCount + "/" + pendingCount;
      }
      return alarm.get(name);
    }
    
    /**
     * Only a strictly later timestamp replaces the stored record, so on equal timestamps the first
     * one seen stays. Acknowledged takes precedence over pending when the counters are bumped.
     */
    public void update(BAlarmRecord rec) {
      if (alarm.getTimestamp().isBefore(rec.getTimestamp())) {
        alarm = rec;
      }
      if(rec.isAcknowledged())
      {
        ackedCount++;
      }
      else if(rec.isAckPending())
      {
        pendingCount++;
      }
      else
      {
        unackedCount++;
      }
    }
    public BAlarmRecord alarm = new BAlarmRecord(BUuid.DEFAULT);
    public int ackedCount = 0;
    public int unackedCount = 0;
    public int pendingCount = 0;
  }
  
  /**
   * Writes the same innerHTML-assigning script as the command handlers, from a separate thread
   * that uses the given op's writer.
   */
  protected class LoadThread extends Thread
  {
    public HxOp op;
    public LoadThread(HxOp op)
    {
      this.op = op;
    }
    
    public void run()
    {
      try
      {
        HtmlWriter out = op.getHtmlWriter();
        out.w("document.getElementById('"+ op.scope("tableRecords") + "').innerHTML='");
        out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
        BHxAlarmConsole.this.showAll(op);
        out.w("\";");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
  }
////////////////////////////////////////////////////////////////
// Command
////////////////////////////////////////////////////////////////
  public class AlarmCommand extends Command
  {
      public AlarmCommand(BHxView view)
      {
          super(view);
      }
  
      public BImage getIcon(HxOp op)
      {
          return null;
      }
  }
  
  public class Acknowledge extends AlarmCommand
  {
    public Acknowledge(BHxView view)
    {
      super(view);
    }

    public String getDisplayName(HxOp op) { return lexicon.getText("hx.acknowledge.label"); }

    public BImage getIcon(HxOp op) { return BImage.make(BIcon.make(lexicon.getText("hx.acknowledge.icon"))); }

    /**
     * In recurring mode each checked row's uuid is acknowledged alone; otherwise each checked
     * row's source is used, which acknowledges every open alarm of that source. Notes are null, so
     * addNotes changes nothing.
     */
    @Override
    public void handle(HxOp op) throws Exception {

		if (op.getUnsafePostBody() != null && op.getFormValue("recurringAlarms") != null) {
			String[] uuids = getSelection(op);
			for (int i = 0; i < uuids.length; ++i) {
				ackAlarmByUuid(uuids[i], null, op);
			}
		} else {
			String[] uuids = getSelection(op);
			for (int i = 0; i < uuids.length; ++i) {
				ackAlarmBySource(op.getFormValue("_" + uuids[i]), null, op);
			}
		}

		HtmlWriter out = op.getHtmlWriter();
		out.w("document.getElementById('" + op.scope("tableRecords") + "').innerHTML='");
		out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");

		// Rebuilds whichever table the post came from; in recurring mode the source comes from the
		// hidden source input.
		if (op.getFormValue("recurringAlarms") == null)
			showAll(op);
		else
			showRecurringAlarms(op.getUnsafeFormValue("source"), op);

		out.w("';");
	}
  }
  
  /**
   * The first click opens the notes dialog; the dialog's submit comes back to handle, which then
   * applies the text.
   */
  public class AddNotes extends AlarmCommand {
    public AddNotes(BHxView view) {
      super(view);
      dlg = new AlarmNotesDialog(this);
    }

    Dialog dlg; 
    
    public String getDisplayName(HxOp op) { return lexicon.getText("hx.addNotes.label"); }

    public BImage getIcon(HxOp op) { return BImage.make(BIcon.make(lexicon.getText("hx.notes.icon"))); }

    @Override
    public void handle(HxOp op) throws Exception {
      if (!dlg.isSubmit(op)) {
        dlg.open(op);
        return;
      }
      
      // The text comes from the dialog's notes textarea and is added per uuid in recurring mode or
      // per source otherwise, then the current table is rebuilt.
      String notes = op.getFormValue("notes");
      String[] uuids = getSelection(op);

      if(op.getUnsafePostBody() != null && op.getFormValue("recurringAlarms") != null) //recurring records
      {
        for(int i = 0; i < uuids.length; ++i)
        {
          addAlarmNoteByUuid(uuids[i], notes, op);
        }
      }
      else
      {
        for(int i = 0; i < uuids.length; ++i)
        {
          String source = op.getFormValue("_" + uuids[i]);
          addAlarmNoteBySource(source, notes, op);
        }
      }
      
      HtmlWriter out = op.getHtmlWriter();
      out.w("document.getElementById('"+ op.scope("tableRecords") + "').innerHTML='");
      out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
     
      if(op.getFormValue("recurringAlarms") == null)
        showAll(op);
      else
        showRecurringAlarms(op.getUnsafeFormValue("source"), op);
    
      out.w("';");
    }
  }
  
  /**
   * The notes dialog offers Submit and Cancel; Submit returns to AddNotes.handle through isSubmit.
   */
  public class AlarmNotesDialog  extends Dialog {

    public AlarmNotesDialog(Command handler) {
      super("Alarm Notes", handler);
    }

    @Override
    public Command[] getCommands() {
      return new Command[] { new Dialog.Submit(this), new Dialog.Cancel(this) };
    }

    /**
     * The existing notes are shown read-only and escaped; only the second textarea, named notes,
     * is read by AddNotes.
     */
    public void writeContent(HxOp op) throws Exception {
      String alarmNotes = getAlarmNotes(op);
      HtmlWriter out = op.getHtmlWriter();
      out.w("<div style='display:block;' >");
      out.w("<textarea rows='4' cols='40' readonly='yes' wrap='hard'>");
      out.safe(alarmNotes);
      out.w("</textarea><br />");
      out.w("</div>");
      out.w("<textarea rows='4' cols='40' name='" + op.scope("notes") + "' >");
      out.w("</textarea>");
    }
    
    /**
     * Collects the notes of every checked row with the same recurring or by-source rule as
     * AddNotes, joined with no separator.
     */
    private String getAlarmNotes(HxOp op) {
      String[] uuids = getSelection(op);
      String notes = "";
      if (op.getUnsafePostBody() != null && op.getFormValue("recurringAlarms") != null) { // recurring records
        for (int i = 0; i < uuids.length; ++i) {
          notes += getAlarmNotesByUUID(op, uuids[i]);
        }
      } else {
        for (int i = 0; i < uuids.length; ++i) {
          String source = op.getFormValue("_" + uuids[i]);
          notes += getAlarmNotesBySource(op, source);
        }
      }
      return notes;
    }

    /**
     * When a source has more than one open alarm, a lexicon line saying so comes first, followed
     * by each record's notes in query order.
     */
    private String getAlarmNotesBySource(HxOp op, String src) {
      if (src == null)
        return "";

      BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where source = OrdList '" + queryLiteral(src) + "'");
      BITable<BAlarmRecord> result = (BITable) ord.resolve(op.get()).get();

      List<BAlarmRecord> arr = new ArrayList<>();
      try (Cursor<BAlarmRecord> cur = result.cursor()) {
        while (cur.next())
        {
          arr.add((BAlarmRecord) cur.get().newCopy());
        }
      }

      StringBuffer buffer = new StringBuffer();
      if (arr.size() > 1)
        buffer.append(BHxAlarmConsole.lexicon.getText("hx.notes.multiple") + "\n");

      for (int j = 0; j < arr.size(); ++j) {
        BAlarmRecord alarm = arr.get(j);
        BObject value = alarm.getAlarmData().get("notes");
        if (null != value)
          buffer.append(value.toString());
      }
      return buffer.toString();
    }

    /**
     * Same as getAlarmNotesBySource, but it matches a single uuid; a null uuid yields an empty
     * string.
     */
    private String getAlarmNotesByUUID(HxOp op, String uuid) {
      if (uuid == null)
        return "";
      StringBuffer buffer = new StringBuffer();
      BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where uuid = Uuid '" + queryLiteral(uuid) + "'");
      BITable<BAlarmRecord> result = (BITable) ord.resolve(op.get()).get();

      List<BAlarmRecord> arr = new ArrayList<>();
      try (Cursor<BAlarmRecord> cur = result.cursor()) {
        while (cur.next())
        {
          arr.add((BAlarmRecord) cur.get().newCopy());
        }
      }
      if (arr.size() > 1)
        buffer.append(BHxAlarmConsole.lexicon.getText("hx.notes.multiple") + "\n");
      for (int j = 0; j < arr.size(); ++j) {
        BAlarmRecord alarm = arr.get(j);
        BObject value = alarm.getAlarmData().get("notes");
        if (null != value)
          buffer.append(value.toString());
      }
      return buffer.toString();
    }
    
  }
  
  
  public class ForceClear extends AlarmCommand
  {
    public ForceClear(BHxView view)
    {
      super(view);
    }

    public String getDisplayName(HxOp op) { return lexicon.getText("hx.forceClear.label"); }

    public BImage getIcon(HxOp op) { return BImage.make(BIcon.make(lexicon.getText("hx.forceClear.icon"))); }
    
    @Override
    public void handle(HxOp op) throws Exception
    {
      // Without admin invoke or admin write the handler returns and writes no output, the same
      // rule getCommands uses to show the button.
      if (!op.getPermissionsForTarget().hasAdminInvoke() && !op.getPermissionsForTarget().hasAdminWrite())
        return;

      // Recurring mode clears each checked uuid, otherwise every open alarm of each checked row's
      // source, and then the current table is rebuilt.
      if(op.getUnsafePostBody() != null && op.getFormValue("recurringAlarms") != null) //recurring records
      {
        String[] uuids = getSelection(op);
        for(int i = 0; i < uuids.length; ++i)
        {
          forceClearByUuid(uuids[i], op);
        }
      }
      else
      {
        String[] uuids = getSelection(op);
        for(int i = 0; i < uuids.length; ++i)
        {
          forceClearBySource(op.getFormValue("_" + uuids[i]), op);
        }
      }
      
      HtmlWriter out = op.getHtmlWriter();
      out.w("document.getElementById('"+ op.scope("tableRecords") + "').innerHTML='");
      out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
      
      if(op.getFormValue("recurringAlarms") == null)
        showAll(op);
      else
        showRecurringAlarms(op.getUnsafeFormValue("source"), op);
    
      out.w("';");
    }
  }
  
  public class ShowDetails extends AlarmCommand
  {
    DetailsDialog dlg;

    public ShowDetails(BHxView view)
    {
      super(view);
      dlg = new DetailsDialog(this);
    }

    public String getDisplayName(HxOp op) { return lexicon.getText("hx.showDetails.label"); }
    public BImage getIcon(HxOp op) { return BImage.make(BIcon.make(lexicon.getText("hx.showDetails.icon"))); }

    /**
     * An empty selection does nothing. Otherwise the details dialog opens, and its submit only
     * closes it.
     */
    public void handle(HxOp op) throws Exception
    {
      String[] selection = getSelection(op);
      if (selection.length < 1) return;

      if (!dlg.isSubmit(op))
      {
        dlg.open(op);
        return;
      }
    }
  }

  public class DetailsDialog  extends Dialog
  {
    public DetailsDialog(Command handler)
    {
      super("Alarm Details", handler);
    }

    public Command[] getCommands()
    {
      // The dialog has a single Submit command, which acts as the close button.
      return new Command[] { new Dialog.Submit(this) } ;
    }

    /**
     * Only the first checked row is shown. Its uuid is matched as a quoted string among the open
     * alarms, and nothing is written when it no longer matches.
     */
    public void writeContent(HxOp op) throws Exception
    {
      HtmlWriter out = op.getHtmlWriter();
      String[] selection = getSelection(op);
      String uuidStr = selection[0];      
      String bqlQuery = "alarm:|bql:SELECT * FROM openAlarms WHERE uuid='" + queryLiteral(uuidStr) + "'";
      BOrd ord = BOrd.make(bqlQuery);
      BITable<BAlarmRecord> result = (BITable)ord.resolve(op.get()).get();

      try (Cursor<BAlarmRecord> cur = result.cursor()) {
        if (cur.next())
        {
          BAlarmRecord alarm = cur.get();
          Property[] props = alarm.loadSlots().getPropertiesArray();
          out.w("<div ");
          out.w(" class='hx-AlarmConsole-detailsRow' style='overflow:auto; width:100%;'");
          out.w(">");

          String detailsRowClass =  "hx-AlarmConsole-detailsRow window-bg control-border hx-PropertySheet-row";
          out.w("<table width='100%' cellpadding='3' cellspacing='0' style='padding:5px'>");

          for (int i = 0; i < props.length; ++i)
          {
            // Hidden properties are skipped; every other property becomes a name and value row.
            if (!Flags.isHidden(alarm, props[i]))
            {
              out.w("<tr>");
              out.w("<td nowrap width='1%' class='" + detailsRowClass + "'><b>");
              safe(out, props[i].getDefaultDisplayName(op));
              out.w("</b></td>");
              if(props[i].equals(BAlarmRecord.alarmData))
              {
                BFacets facets = alarm.getAlarmData();
                String[] keys = facets.list();
                // Alarm-data keys are shown in case-insensitive order.
                SortUtil.sort(keys, keys, (String s1, String s2) -> s1.compareToIgnoreCase(s2));
                out.w("<td class='" + detailsRowClass + "'>");
                out.w("<table cellpadding='3' cellspacing='0'>");
                for(int k = 0; k < keys.length; ++k)
                {
                  if (keys[k].equals("notes") || keys[k].equals("instructions"))
                  {
                    // Notes and instructions are escaped line by line and then joined with <br/>,
                    // so line breaks show while the text itself stays escaped.
                    String notes = SlotPath.unescape(facets.get(keys[k]).toString(op));
                    String split[] = TextUtil.split(notes, '\n');
                    for(int j = 0; j < split.length; ++j)
                      split[j] = XWriter.safeToString(split[j], true);
                    
                    notes = TextUtil.join(split, '\n');
                    notes = TextUtil.replace(notes, "\n","<br/>");
                    out.w("<tr>");
                    out.w("<td nowrap><b>");
                    safe(out, keys[k]);
                    out.w("</b></td>");
                    out.w("<td>");
                    out.w(notes);
                    out.w("</td>");
                    out.w("</tr>");
                  }
                  else 
                    if(props[i].getName().equals("alarmClass"))
                    {
                      String value = alarm.get(props[i]).toString(op);
                      value = getAlarmService().getAlarmClassDisplayName(BString.make(value), op).toString();
                      out.w("<td class='" + detailsRowClass + "'>");
                      safe(out, value);
                      out.w("</td>");
                    }
                    else
                    {
                      out.w("<tr>");
                      out.w("<td nowrap><b>" + keys[k] + "</b></td>");
                      out.w("<td>");
                      // Other alarm-data values are unescaped and run through BFormat against the
                      // alarm before they are HTML-escaped.
                      safe(out, BFormat.format(SlotPath.unescape(facets.get(keys[k]).toString(op)), alarm));
                      out.w("</td>");
                      out.w("</tr>");
                    }
                }
                out.w("</table></div>");
                out.w("</td>");
              }
              else
              if(props[i].getType().equals(BAbsTime.TYPE))
              {
                out.w("<td class='" + detailsRowClass + "'>");
                // Time properties use the op's facets merged with HX_TIMESTAMP_FACETS: seconds
                // shown, milliseconds hidden.
                safe(out, SlotPath.unescape(alarm.get(props[i]).toString(BFacets.make(op.getFacets(), BHxAlarmConsole.HX_TIMESTAMP_FACETS))));
                out.w("</td>");
              }
              else
              {
                out.w("<td class='" + detailsRowClass + "'>");
                safe(out, SlotPath.unescape(alarm.get(props[i]).toString(op)));
                out.w("</td>");
              }            
              out.w("</tr>");
            }
          }
          out.w("</table>");
          out.w("</div>");
        }
      }
    }
  }
  
  public class ShowRecurring extends AlarmCommand
  {
    public ShowRecurring(BHxView view)
    {
      super(view);
    }

    public String getDisplayName(HxOp op) { return lexicon.getText("hx.showRecurring.label"); }
    public BImage getIcon(HxOp op) { return BImage.make(BIcon.make(lexicon.getText("hx.showRecurring.icon"))); }

    /**
     * Does nothing without a selection and uses only the first checked row. The session flag and
     * source let later sorts and auto refreshes stay in recurring mode for that source.
     */
    public void handle(HxOp op) throws Exception
    {
      if(getSelection(op).length == 0) return;

      // save in session
      op.getRequest().getSession().setAttribute(sessionScope("recurring", op), "true");
      op.getRequest().getSession().setAttribute(sessionScope("source", op), op.getFormValue("_" + getSelection(op)[0]));
      
      
      // Rewrites the title, the records table and the command bar, which now offers Show All in
      // place of Show Recurring.
      HtmlWriter out = op.getHtmlWriter();
      out.w("document.getElementById('"+ op.scope("tableTitle") + "').innerHTML='");
      writeTableTitle(true, op);
      out.w("';");
        
      out.w("document.getElementById('"+ op.scope("tableRecords") + "').innerHTML='");
      out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
      showRecurringAlarms(op.getFormValue("_" + getSelection(op)[0]), op);
      out.w("';");
      
      out.w("document.getElementById('"+ op.scope("commands") + "').innerHTML='");
      writeCommands(getCommands(true, op), op);
      out.w("';");
    }
  }
  
  public class ShowAll extends AlarmCommand
  {
    public ShowAll(BHxView view)
    {
      super(view);
    }

    public String getDisplayName(HxOp op) { return lexicon.getText("hx.showAll.label"); }
    public BImage getIcon(HxOp op) { return BImage.make(BIcon.make(lexicon.getText("hx.showAll.icon"))); }

    /**
     * Setting a session attribute to null removes it, which takes SortCommand back to the grouped
     * view.
     */
    public void handle(HxOp op) throws Exception
    {
      op.getRequest().getSession().setAttribute(sessionScope("recurring", op), null);
      op.getRequest().getSession().setAttribute(sessionScope("source", op), null);
      
      HtmlWriter out = op.getHtmlWriter();
      out.w("document.getElementById('"+ op.scope("tableTitle") + "').innerHTML='");
      writeTableTitle(false, op);
      out.w("';");
      
      out.w("document.getElementById('"+ op.scope("tableRecords") + "').innerHTML='");
      out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
      showAll(op);
      out.w("';");
      
      out.w("document.getElementById('"+ op.scope("commands") + "').innerHTML='");
      writeCommands(getCommands(false, op), op);
      out.w("';");
    }
  }
 
  public class SortCommand extends Command
  {
    public SortCommand(BHxView view) {super(view);}
    public String getDisplayName(HxOp op) { return "sortCommand"; }

    /**
     * Recurring mode is chosen when either the session flag or the posted recurringAlarms field is
     * present. Its source comes from the session first and then from the hidden source input.
     */
    public void handle(HxOp op) throws Exception
    {
      HtmlWriter out = op.getHtmlWriter();
      boolean showAll = true;
      Object sessionRecurring = op.getRequest().getSession().getAttribute(sessionScope("recurring", op));
      Object sessionSource = op.getRequest().getSession().getAttribute(sessionScope("source", op));
      if(sessionRecurring != null)
        showAll = false;
      Object formRecurring = op.getFormValue("recurringAlarms");
      if(formRecurring != null)
        showAll = false;
      
      // The grouped view: rebuilds all rows and a command bar with Show Recurring.
      if(showAll == true)
      {
        out.w("document.getElementById('"+ op.scope("tableRecords") + "').innerHTML='");
        out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
        showAll(op);
        out.w("';");
        
        out.w("document.getElementById('"+ op.scope("commands") + "').innerHTML='");
        writeCommands(getCommands(false, op), op);
        out.w("';");
      }
      else
      {
        out.w("document.getElementById('"+ op.scope("tableRecords") + "').innerHTML='");
        out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
        String source = "";
        if(sessionSource != null)
          source = sessionSource.toString();
        else
          source = op.getUnsafeFormValue("source");
        showRecurringAlarms(source, op);
        out.w("';");
        
        out.w("document.getElementById('"+ op.scope("commands") + "').innerHTML='");
        writeCommands(getCommands(true, op), op);
        out.w("';");
      }
      // Runs after every sort, including the first one from onload, so auto refresh restarts
      // unless the user turned it off.
      insertAutoRefreshJavaScript(op);
    }
  }
  
////////////////////////////////////////////////////////////////
// Utilities
////////////////////////////////////////////////////////////////
  
  public String[] getSelection(HxOp op)
  {
      // gather list of ids which have been selected
      List<String> list = new ArrayList<>();
      String[] keys = op.getFormKeys();
      for(int i=0; i<keys.length; ++i)
          if (keys[i].startsWith("_"))
              list.add(keys[i]);
      
      String[] ids = new String[list.size()];
      for(int i=0; i<ids.length; ++i)
      {
          ids[i] = list.get(i).substring(1);
      }
      
      return ids;
  }
  
  /**
   * Cuts the session-relative ord at "|view:" so the key does not depend on the view part; for
   * example, "A|view:B" becomes "A|<path>|recurring".
   */
  private String sessionScope(String name, HxOp op)
  {
    String ord = op.getOrd().relativizeToSession().toString();
    int index = ord.indexOf("|view:");
    if(index > -1)
      ord = ord.substring(0, index);
    return ord + "|" + op.getPath() + "|" + name;
  }
  
  //Make an auto refresh javascript snippet and write it out
  private void insertAutoRefreshJavaScript(final HxOp op) throws Exception {
    if (hasAutoRefresh() && !autoRefreshToggle.isDisabled(op)) {
      String invokeCode = sort.getInvokeCode(op).replaceAll("&quot;", "\"");
      String scope = SmartCommand.scopeWithOrd("", op);
      String refreshCode = "ac.startAutoRefresh('" + scope + "'," + minToRefresh + ",'" + invokeCode + "');";
      HtmlWriter out = op.getHtmlWriter();
      out.w(refreshCode);
    }
  }
  
  /**
  * If minToRefresh has a proper value then we support auto refresh
  */
  private boolean hasAutoRefresh()
  {
    return minToRefresh > 0 && minToRefresh < 10000;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  // Object
  private int minToRefresh = Integer.getInteger("hx.alarmConsole.autoRefresh.interval", -1);
  // Statics
  public static final Lexicon lexicon = Lexicon.make(BHxAlarmConsole.class);
  public static final BFacets HX_TIMESTAMP_FACETS = BFacets.make("showSeconds", BBoolean.TRUE, "showMilliseconds", BBoolean.FALSE);

  /**
   * Row status icons chosen in writeAlarmRow.
   */
  private static BImage yellowAlarmImg = BImage.make("module://icons/x16/alarm.png");
  private static BImage redAlarmImg = BImage.make("module://alarm/com/tridium/alarm/icons/alarmRed.png");
  private static BImage greenAlarmImg = BImage.make("module://alarm/com/tridium/alarm/icons/alarmGreen.png");
  private static BImage orangeAlarmImg = BImage.make("module://alarm/com/tridium/alarm/icons/alarmOrange.png");
  
  private static BImage sortAsc = BImage.make(BIcon.std("moveUp.png"));
  private static BImage sortDesc = BImage.make(BIcon.std("moveDown.png"));
  private static BImage arrow = BImage.make("module://icons/x16/doubleArrowRight.png");
  private static BImage linkImg = BImage.make(BIcon.std("link.png"));
  private static BImage blankImg = BImage.make(BIcon.std("blank.png"));
 
  public String sheetClass = "window-bg hx-AlarmConsole";
  public String headClass =  "window-bg control-border font hx-AlarmConsole-header";
  public String rowClass =   "window-bg control-border hx-AlarmConsole-row";
  
  /**
   * Assigned once in the constructor and used by getCommands and writeCommands to build the
   * command bar.
   */
  public AlarmCommand acknowledge;
  public AlarmCommand forceClear;
  public AlarmCommand showRecurring;
  public AlarmCommand showAll;
  public AlarmCommand showDetails;
  public AlarmCommand addNotes;
  private AutoRefreshToggle autoRefreshToggle;
  public Command sort;
  
  /**
   * The session attribute's presence means auto refresh is off. The label and icon name the action
   * the next click takes, and the command is always enabled.
   */
  private class AutoRefreshToggle extends SmartCommand 
  {
    AutoRefreshToggle(BHxView view)
    {
      super(view);
    }

    public String getName(final HxOp op) {
      return "autoRefreshToggle";
    }
    
    public String getDisplayName(HxOp op)
    {
      return isDisabled(op) ? lexicon.getText("hx.enableAutoRefreshToggle.label") : lexicon.getText("hx.disableAutoRefreshToggle.label");
    }
 
    public BImage getIcon(HxOp op)
    {
      return isDisabled(op) ? BImage.make(BIcon.make(lexicon.getText("autoRefreshToggle.icon.selected"))) : 
      BImage.make(BIcon.make(lexicon.getText("autoRefreshToggle.icon.unselected")));
    }
 
    public BCommandEnablePolicy getEnablePolicy()
    {
      return BCommandEnablePolicy.always;
    }
    
    @Override
    public void handle(final HxOp op) throws Exception
    {
      // After flipping, a disabled state stops the browser timer at once; the sort handler then
      // re-renders, and insertAutoRefreshJavaScript restarts the timer only when refresh is
      // enabled again.
      flipIsDisabled(op);
      
      if (isDisabled(op)) {
        String scope = SmartCommand.scopeWithOrd("", op);
        String refreshCode = "ac.stopAutoRefresh('" + scope + "');";
        HtmlWriter out = op.getHtmlWriter();
        out.w(refreshCode);
      }
      
      SmartCommand.forceUpdate(op);
      sort.handle(op);
    }
    
    /**
     * Only the presence of the attribute counts; its stored value is never read.
     */
    boolean isDisabled(final HxOp op) {
      final Object attribute = op.getRequest().getSession().getAttribute(getIsDisabledAttributeName(op));
      return attribute != null;
    }
    
    private void flipIsDisabled(final HxOp op) {
      if (isDisabled(op)) {
        op.getRequest().getSession().removeAttribute(getIsDisabledAttributeName(op));
      } else {
        op.getRequest().getSession().setAttribute(getIsDisabledAttributeName(op), true);
      }
    }
    
    /**
     * The key is scoped with the view's ord, so the setting is kept per console per session.
     */
    private String getIsDisabledAttributeName(final HxOp op) {
      return SmartCommand.scopeWithOrd("autoRefreshDisabled", op);
    } 
  }
  
}
