package com.tridium.alarm.ui.portal;

import com.tridium.alarm.BAlarmConsoleChannel;
import com.tridium.alarm.BConsoleRecipient;
import com.tridium.alarm.ui.BAlarmConsole;
import com.tridium.alarm.ui.BAlarmConsoleUIChannel;
import com.tridium.alarm.ui.BAlarmDialog;
import com.tridium.alarm.ui.BTrayIcon;
import com.tridium.alarm.ui.TrayIconListener;
import com.tridium.authn.GenericReportableAuthenticationException;
import com.tridium.authn.LoginFailureCause;
import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.BFoxConnection;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.fox.sys.broker.BFoxStationSpace;
import com.tridium.workbench.auth.AuthUtil;
import com.tridium.workbench.auth.WbAuthenticationClient;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.baja.agent.AgentList;
import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BSourceState;
import javax.baja.collection.BITable;
import javax.baja.gx.BImage;
import javax.baja.gx.BPoint;
import javax.baja.naming.BHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nav.BNavRoot;
import javax.baja.nav.NavEvent;
import javax.baja.nav.NavListener;
import javax.baja.nre.util.Array;
import javax.baja.security.AuthenticationException;
import javax.baja.security.BICredentials;
import javax.baja.security.CancelledAuthenticationException;
import javax.baja.security.ChangeUserAuthenticationException;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BHyperlinkMode;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BUuid;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.tool.BWbService;

/**
 * BAlarmPortalTool contains the core logic of the alarm portal tool.  The alarm portal connects
 * to one or more servers based on the {@link BConsoleRecord}s contained within the
 * {@link BAlarmPortalOptions} object.  Alarms that occur on any connected server are routed to
 * the alarm portal recipient and are shown in the tray icon and the popup alarm dialog.
 */
public class BAlarmPortalTool extends BWbService
  implements BFoxClientConnection.Interest, TrayIconListener, NavListener
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  /*<editor-fold desc="alarmPortalConsoleRecipient">*/

/*
 The alarm portal console recipient
 */
  public static final Property alarmPortalConsoleRecipient = newProperty(Flags.HIDDEN, new BConsoleRecipient(), null);

  /*
 The alarm portal console recipient
 */
  public BConsoleRecipient getAlarmPortalConsoleRecipient() { return (BConsoleRecipient)get(alarmPortalConsoleRecipient); }
  public void setAlarmPortalConsoleRecipient(BConsoleRecipient v) { set(alarmPortalConsoleRecipient, v, null); }

  /*</editor-fold>*/

  /*<editor-fold desc="connect">*/

/*
 Connect to the configured servers.
 */
  public static final Action connect = newAction(Flags.HIDDEN, new BWidget(), null);

  /*
 Connect to the configured servers.
 */
  public void connect(BWidget view) { invoke(connect, view, null); }

  /*</editor-fold>*/

  /*<editor-fold desc="routeAlarm">*/

/*
 routeAlarm
 */
  public static final Action routeAlarm = newAction(Flags.HIDDEN, new BAlarmRecord(), null);

  /*
 routeAlarm
 */
  public void routeAlarm(BAlarmRecord alarm) { invoke(routeAlarm, alarm, null); }

  /*</editor-fold>*/

  /*<editor-fold desc="updateConnectionStatus">*/

/*
 updateConnectionStatus
 */
  public static final Action updateConnectionStatus = newAction(Flags.HIDDEN, null);

  /*
 updateConnectionStatus
 */
  public void updateConnectionStatus() { invoke(updateConnectionStatus, null, null); }

  /*</editor-fold>*/

  /*<editor-fold desc="scanForReconnect">*/

/*
 scanForReconnect
 */
  public static final Action scanForReconnect = newAction(Flags.HIDDEN, null);

  /*
 scanForReconnect
 */
  public void scanForReconnect() { invoke(scanForReconnect, null, null); }

  /*</editor-fold>*/

  /*<editor-fold desc="newUnackedAlarm">*/

/*
 newUnackedAlarm
 */
  public static final Topic newUnackedAlarm = newTopic(0, null);

  /*
 newUnackedAlarm
 */
  public void fireNewUnackedAlarm(BAlarmRecord event) { fire(newUnackedAlarm, event, null); }

  /*</editor-fold>*/

  /*<editor-fold desc="Type">*/

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmPortalTool.class);

  /*</editor-fold>*/

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
//@formatter:on

  /**
   * Create the tool, load its options and start the service.
   */
  public BAlarmPortalTool()
  {
    // Load options
    options = BAlarmPortalOptions.getDefault();

    // Add Portal console recipient
    setAlarmPortalConsoleRecipient(new BPortalConsoleRecipient(this));

    // Add nav listener
    BNavRoot.INSTANCE.addNavListener(this);

    // Start service, initiates connection to servers in options
    start();

  }


  /**
   * Workbench authentication client using the alarm portal realm prefix.
   */
  private class AlarmPortalToolAuthenticationClient
    extends WbAuthenticationClient
  {
    public String getRealmPrefix()
    {
      return "[alarmPortal]";
    }

    /**
     * Constructor
     *
     * @param owner owner widget
     */
    public AlarmPortalToolAuthenticationClient(BWidget owner)
    {
      super(owner);
    }
  }


  /////////////////////////////////////////////////////////////////
  // Fields
  /////////////////////////////////////////////////////////////////

  // The  ords (hashtable keys) are converted to strings to make rendering easier.
  // The ords are of the format:  hostOrd|fox:port#|station:|consoleord
  Hashtable<String, BConsoleRecipient> recipients = new Hashtable<>();

  // Map BConsoleRecipient to BConsoleRecord
  Hashtable<BConsoleRecipient, BConsoleRecord> recipToRecord = new Hashtable<>();

  // Stations
  Array<BOrd> stations = new Array(BOrd.class);

  // Widget
  BWidget view;

  // The schedule reconnected ticket
  Clock.Ticket reconnectTicket;

  // The BTrayIcon
  BTrayIcon trayIcon = new BTrayIcon();

  // Number of acked/unacked alarms
  protected int acked = 0;
  protected int unacked = 0;

  // Number of active alarm views
  int activeViewCount = 0;

  // Alarm icons
  int ackedTrayIconImg = BTrayIcon.loadImage(System.mapLibraryName("trayIcon"), BTrayIcon.YELLOW_ICON);
  int inactiveTrayIconImg = BTrayIcon.loadImage(System.mapLibraryName("trayIcon"), BTrayIcon.GRAY_ICON);
  int activeTrayIconImg = BTrayIcon.loadImage(System.mapLibraryName("trayIcon"), BTrayIcon.RED_ICON);
  int normalTrayIconImg = BTrayIcon.loadImage(System.mapLibraryName("trayIcon"), BTrayIcon.GREEN_ICON);
  int clearedTrayIconImg = BTrayIcon.loadImage(System.mapLibraryName("trayIcon"), BTrayIcon.WHITE_ICON);

  // The tool's options
  protected BAlarmPortalOptions options;

  // The popup alarm dialog
  static BAlarmDialog alarmDialog;

  private static final Object ALARM_DIALOG_LOCK = new Object();

  // Ack state of each alarm, keyed by alarm uuid
  Hashtable<BUuid, BAckState> alarms = new Hashtable<>();

  // Source state of each alarm source, keyed by the source ord list
  Hashtable<BOrdList, BSourceState> sourceStates = new Hashtable<>();

  // Determines if at least one alarm source is not in normal state
  boolean sourcesInAlarm = false;

  // The schedule update ticket
  Clock.Ticket updateTicket;

  // The flag indicating if the service is running or not.
  private boolean running = false;

  // The icon for the alarm popup window
  static BImage alarmImg = BImage.make("module://icons/x16/alarm.png");

  /**
   * Gets the tool's icon for workbench.
   */
  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("alarm.png");

  /**
   * Alarm plugin's UI (and related logic) internationalization lexicon.
   */
  public static final UiLexicon lexicon = new UiLexicon(BAlarmPortalTool.class);

  public static final Logger logger = Logger.getLogger("alarm");

  /////////////////////////////////////////////////////////////////
  // Connection related methods
  /////////////////////////////////////////////////////////////////

  private void doConnect()
  {
    doConnect(null);
  }

  /**
   * Connect this Alarm Portal to the defined servers.
   *
   * @param view a BWidget
   */
  public void doConnect(BWidget view)
  {
    // Store view
    this.view = view;

    // Reset counts
    acked = 0;
    unacked = 0;
    sourcesInAlarm = false;

    // Get current links
    BLink[] links = getLinks();

    // Remove them
    for (BLink link : links)
    {
      remove(link.getName());
    }

    // New recipient storage
    recipients = new Hashtable<>();

    // Get records
    BConsoleRecordList list = options.getConsoleList();

    // Set up list of servers that cannot be connected to, if any
    ArrayList<String> errorList = new ArrayList<>();

    // Connect to each server and count its alarms
    for (int i = 0; i < list.size(); i++)
    {
      BConsoleRecord entry = list.get(i);

      try
      {
        // Connect; a server that could not be connected to is listed below
        BConsoleRecipient recip = connectToServer(view, entry);
        if (recip == null) throw new Exception("not connected");

        // Query
        int[] iac = getInitialAlarmCounts(recip);

        // Update counts
        acked += iac[0];
        unacked += iac[1];

      }
      catch (Exception e) {

        String foxScheme = (entry.getUseFoxs()) ? "|foxs:" : "|fox:";
        Object[] obj = { entry.getHostOrd().toString() + foxScheme
                          + entry.getPort()
                          + "|station:|"
                          + entry.getConsoleOrd() };
        errorList.add(lexicon.getText("messages.connectionError", obj));

      }
    }

    // Show the errors of servers that could not be connected to
    if (errorList.size() > 0)
    {
      StringBuffer errorMsg = new StringBuffer();

      for (String error : errorList) {
        errorMsg.append(error).append("\n");
      }
      BDialog.error(view, lexicon.getText("AlarmPortalTool.displayName"), errorMsg.toString());
    }

    // Update tray icon
    updateTrayIcon(acked, unacked, sourcesInAlarm);
    showAlarmDialog(acked, unacked, sourcesInAlarm, null);

    // Schedule ticket in event servers were not able to be contacted
    if (reconnectTicket != null)
    {
      reconnectTicket.cancel();
    }

    // The reconnect scan is scheduled even when every server connected; cancelling first keeps a
    // single ticket.
    reconnectTicket = Clock.schedulePeriodically(this,
      options.getReconnectInterval(), scanForReconnect, null);
  }

  /**
   * Route the alarms.
   *
   * @param alarm a BAlarmRecord
   */
  public void doRouteAlarm(BAlarmRecord alarm)
  {
    getAlarmPortalConsoleRecipient().doRouteAlarm(alarm);
  }

  /**
   * Perform a period check of the connection status for each server and update
   * accordingly.
   */
  public void doUpdateConnectionStatus()
  {
    // Stop current ticket
    updateTicket.cancel();

    // Update tray icon
    updateTrayIcon(acked, unacked, sourcesInAlarm);

    // Full connection
    boolean fullyConnected = fullyConnected();

    // Update the alarm dialog, if displayed
    synchronized (ALARM_DIALOG_LOCK) {
      if (alarmDialog != null) {
        alarmDialog.setFullyConnected(fullyConnected);
      }
    }

    // Not Full connection condition
    if (!fullyConnected) {

      // While not connected, the popup is shown again if the user closed it.
      if ((running || (activeViewCount > 0)) && options.getAlarmPopupEnabled() && alarmDialog == null) {
        showAlarmDialog(acked, unacked, sourcesInAlarm, null);
      }

    }

    // Connected or not, the check goes on; the tray icon or popup update may have set a ticket
    // already
    if (updateTicket != null) {
      updateTicket.cancel();
    }

    updateTicket = Clock.schedulePeriodically(this, BRelTime.make(30000L), updateConnectionStatus, null);
  }

  /**
   * Create the connection to the server.
   *
   * @param view  a BWidget
   * @param entry the console record
   * @return the connected recipient, or null if the connection failed
   * @throws Exception when there is an error
   */
  public synchronized BConsoleRecipient connectToServer(BWidget view,
                                                        BConsoleRecord entry)
    throws Exception
  {
    // Host
    BOrd hostOrd = entry.getHostOrd();

    // Session
    BFoxSession foxSession = BFoxSession.make((BHost)hostOrd.get(),
      entry.getPort(), entry.getUseFoxs());

    // Console ord
    BOrd consoleOrd = entry.getConsoleOrd();

    // Check credentials
    BICredentials cred = AuthUtil.getCredentials("[alarmPortal]"
      + foxSession.getAuthenticationRealmName());

    // Set if defined
    if (cred != null) {
      foxSession.setCredentials(cred);
    }

    // Authentication Dialog styling
    WbAuthenticationClient client = new AlarmPortalToolAuthenticationClient(getToolWbShell());
    foxSession.getConnection().setAuthenticationClient(client);

    // Execute
    while (true) {

      try {

        // Attempt to connect
        foxSession = BFoxSession.connect(foxSession);

        // Keep record of actual mount values
        entry.setPort(foxSession.getPort());
        entry.setUseFoxs(foxSession.getUseFoxs());

        // Get the BFoxStationSpace to use
        BOrd stationOrd = BOrd.make("station:");
        BFoxStationSpace stationSpace = (BFoxStationSpace) stationOrd.get(foxSession);

        // Get and resolve the console recipient
        BOrd recipientOrd = BOrd.make("station:|" + consoleOrd.toString());
        BConsoleRecipient recip = (BConsoleRecipient) recipientOrd.get(stationSpace.getRootComponent());

        // Check if we already have this recipient.  If so, don't add it again.
        // The key is the entire server Ord.
        if (!recipients.contains(recip)) {

          // Add to list if needed
          if (!stations.contains(entry.getHostOrd())) {
            stations.add(entry.getHostOrd());
          }

          String foxScheme = (entry.getUseFoxs()) ? "|foxs:" : "|fox:";

          // Add
          recipients.put(entry.getHostOrd() + foxScheme
            + entry.getPort()
            + "|station:|"
            + consoleOrd, recip);
          recipToRecord.put(recip, entry);

        }

        // Refresh the connection state
        fullyConnected();

        // Update tray icon
        updateTrayIcon(acked, unacked, sourcesInAlarm);
        showAlarmDialog(acked, unacked, sourcesInAlarm, null);

        return recip;

      }
      catch (ChangeUserAuthenticationException e) {

        // Remove saved user
        AuthUtil.removeSavedUser("[alarmPortal]"
          + foxSession.getAuthenticationRealmName());

      }
      catch (CancelledAuthenticationException e) {

        // Returns null without adding a recipient; doConnect then counts zero alarms for this
        // server.
        break;

      }
      catch (AuthenticationException e)
      {
        LoginFailureCause loginFailureCause = e.getLoginFailureCause();

        if (loginFailureCause != null
          && loginFailureCause == LoginFailureCause.LOGIN_INTERFACE_NOT_SUPPORTED) {

          client.setException(
            new AuthenticationException(
              e.getAuthenticationRealm(),
              new GenericReportableAuthenticationException(
                LoginFailureCause.LOGIN_INTERFACE_NOT_SUPPORTED)));

          // Remove saved Auth
          AuthUtil.removeSavedUser(
            "[alarmPortal]" + foxSession.getAuthenticationRealmName());

          // Retries the connect loop after clearing the saved user, so the user is prompted again
          // for credentials.
          continue;
        }
        else {
          // Stores the failure on the client and loops again, so the next attempt shows it in the
          // login dialog.
          client.setException(e);
        }
      }
      catch (Exception e)
      {
        break;
      }
    }

    // Not able to connect, return null
    return null;
  }

  /////////////////////////////////////////////////////////////////
  // Methods
  /////////////////////////////////////////////////////////////////

  /**
   * Gets the BAlarmConsoleUIChannel for a given recipient. If no BAlarmConsoleUIChannel
   * exists in the connection of the underlying session, then this method will create one and
   * attach it.
   *
   * @param recip The BConsoleRecipient is the provider for the Alarm Console session.
   * @return BAlarmConsoleUIChannel
   */
  private BAlarmConsoleUIChannel channel(BConsoleRecipient recip)
  {
    // Defensive
    if (recip == null) return null;

    try
    {
      // Obtain the session
      BFoxSession ses = (BFoxSession)recip.getSession();

      // Defensive
      if (ses == null) return null;

      // Obtain the connection
      BFoxConnection conn = ses.getConnection();

      synchronized (BAlarmConsoleChannel.channelMutex)
      {
        // Look for the alarm console registration channel.
        BAlarmConsoleChannel channel = (BAlarmConsoleChannel)conn.getChannels().get("alarmui");

        // Check to see if one exists. Defensive.
        if (channel == null || !(channel instanceof BAlarmConsoleUIChannel))
        {
          // We need to create a UI Channel if we didn't find one.
          channel = new BAlarmConsoleUIChannel();

          // Remove any channel with the same slot name
          ((BFoxSession)recip.getSession()).getConnection().getChannels().remove("alarmui");

          // Add our created channel
          ((BFoxSession)recip.getSession()).getConnection().getChannels().add("alarmui", channel);
        }

        return (BAlarmConsoleUIChannel)channel;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Get the initial alarm counts for a recipient.
   *
   * @param recip the BConsoleRecipient
   * @return int array containing acked and / or unacked counts
   */
  protected int[] getInitialAlarmCounts(BConsoleRecipient recip)
  {
    // Defensive
    if (recip == null) return new int[]{0, 0};

    try
    {
      // Query
      String queryStr = channel(recip).getInitialAlarmQuery(this, recip);

      // Get results
      BOrd queryOrd = BOrd.make(queryStr);
      BITable<BAlarmRecord> collection = (BITable)queryOrd.get(recip);

      // Temporary counts during event processing
      int acked = 0, unacked = 0;

      // Query through the alarm records
      try (Cursor<BAlarmRecord> cur = collection.cursor()) {

        // Iterate
        while (cur.next()) {

          BAlarmRecord rec = cur.get();

          if (accept(rec)) {

            // Keep the ack state of the alarm
            if (alarms == null) {
              alarms = new Hashtable<>();
            }

            alarms.put(rec.getUuid(), rec.getAckState());

            // Keep source states
            if (sourceStates == null) {
              sourceStates = new Hashtable<>();
            }

            sourceStates.put(rec.getSource(), rec.getSourceState());

            // Update count
            if (rec.isAcknowledged()) {
              acked++;
            }
            else {
              unacked++;
            }

            if (!rec.isNormal()) {
              // Only set here and never cleared, so one abnormal record keeps the flag on for this
              // run.
              sourcesInAlarm = true;
            }

          }

        }

      }

      // Return
      return new int[]{acked, unacked};

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return new int[]{0, 0};
  }

  /**
   * Given a station, return the BConsoleRecord.
   *
   * @param station the station ord
   * @return the BConsoleRecord
   */
  protected BConsoleRecord getConsoleRecordForStation(BOrd station)
  {
    // Get records
    BConsoleRecordList list = options.getConsoleList();

    // Look for the entry of the station
    for (int i = 0; i < list.size(); i++)
    {
      // Current entry
      BConsoleRecord entry = list.get(i);

      String foxScheme = (entry.getUseFoxs()) ? "|foxs:" : "|fox:";

      // See if this entry is the recipient we are looking for.
      String entryStr = entry.getHostOrd() + foxScheme + entry.getPort();

      // Compares only host, scheme and port, so the first record on that station is returned even
      // if several consoles share it.
      if (entryStr.equals(station.toString())) {
        return list.get(i);
      }
    }

    return null;
  }

  /**
   * Given a console record, attempt to get its connected recipient.
   *
   * @param entry the console record
   * @return a BConsoleRecipient, null if there is no recipient for the
   * given console record.
   */
  public BConsoleRecipient getRecipientForRecord(BConsoleRecord entry)
  {
    // Defensive
    if (entry == null) return null;

    String foxScheme = (entry.getUseFoxs()) ? "|foxs:" : "|fox:";

    // Key
    return recipients.get(entry.getHostOrd() + foxScheme
      + entry.getPort()
      + "|station:|"
      + entry.getConsoleOrd());
  }

  /**
   * Given a recipient, see if there is a record entry.
   *
   * @param recip BConsoleRecipient to inspect
   * @return the BConsoleRecord
   */
  protected BConsoleRecord getRecordForRecipient(BConsoleRecipient recip)
  {
    return recipToRecord.get(recip);
  }

  /**
   * Given a console ord, return the BConsoleRecord.
   *
   * @param consoleOrd the console ord
   * @return the BConsoleRecord
   */
  protected BConsoleRecord getConsoleRecordFor(BOrd consoleOrd)
  {
    String consoleOrdStr = consoleOrd.toString();
    String consoleOrdSSLStr = consoleOrdStr;

    // If console ord doesn't have |fox:### syntax, then use the default FOX port
    if (consoleOrdStr.indexOf("|fox:") < 0 && consoleOrdStr.indexOf("|foxs:") < 0)
    {
      // This assumes "|station" is present; without it index is -1 and substring throws.
      int index = consoleOrdStr.indexOf("|station");

      StringBuffer tmp = new StringBuffer();
      StringBuffer tmpSSL = new StringBuffer();

      String prefix = consoleOrdStr.substring(0, index);
      tmp.append(prefix);
      tmpSSL.append(prefix);

      tmp.append("|fox:1911");
      tmpSSL.append("|foxs:4911");

      String postfix = consoleOrdStr.substring(index);
      tmp.append(postfix);
      tmpSSL.append(postfix);

      consoleOrdStr = tmp.toString();
      consoleOrdSSLStr = tmpSSL.toString();
    }

    // Get records
    BConsoleRecordList list = options.getConsoleList();

    // Look for the record matching the console ord
    for (int i = 0; i < list.size(); i++)
    {
      // Current entry
      BConsoleRecord record = list.get(i);

      // Build the ord and compare for plain text FOX
      String recordString = record.getHostOrd() + "|fox:" + record.getPort() + "|station:|" + record.getConsoleOrd();

      // The plain-fox form is compared first, so a record matching both forms is returned as the
      // plain one.
      if (recordString.equals(consoleOrdStr)) {
        return record;
      }

      // Build the ord and compare for SSL FOX
      recordString = record.getHostOrd() + "|foxs:" + record.getPort() + "|station:|" + record.getConsoleOrd();

      if (recordString.equals(consoleOrdSSLStr)) {
        return record;
      }
    }

    return null;
  }

  /**
   * Given a console ord, return the BConsoleRecipients.
   *
   * @param consoleOrd the console ord
   * @return the BConsoleRecipients
   */
  protected BConsoleRecipient[] getRecipientsFor(BOrd consoleOrd)
  {
    // Matching recipients
    Array<BConsoleRecipient> arr = new Array(BConsoleRecipient.class);

    // Iterate through
    Enumeration<String> en = recipients.keys();
    while (en.hasMoreElements()) {

      // console ord
      String key = en.nextElement();

      // Add the recipient
      if (key.equals(consoleOrd.toString())) {
        arr.add(recipients.get(key));
      }
    }

    return arr.array();
  }

  ///////////////////////////////////////////////////////////////
  // Event handling
  ///////////////////////////////////////////////////////////////

  /**
   * The entry point for alarms. They are routed to the configured recipient.
   *
   * @param alarmRecord the alarm record object
   */
  public final void handleAlarm(BAlarmRecord alarmRecord)
  {
    // Route to recipient
    getAlarmPortalConsoleRecipient().fireNewUnackedAlarm(alarmRecord);
  }

  /**
   * Process the routed alarm.
   * <p>
   * This will evaluate the tray icon state change and proceed to set the state
   * and also take care of any changes to the visible pop up.
   *
   * @param alarmRecord the alarm record object
   */
  public void processAlarm(BAlarmRecord alarmRecord)
  {
    // Bail if not running
    if (!running) return;

    // Only dealing with accepted records
    if (!accept(alarmRecord)) return;

    // Previous alarm record state
    BAckState oldAckState = alarms.get(alarmRecord.getUuid());

    // Previously source state for the given ord
    BSourceState oldSourceState = sourceStates.get(alarmRecord.getSource());

    // Handle UnackedAlarmCount
    // Previous alarm state was not in the list--increment the count of its ack state
    if (oldAckState == null)
    {
      if (alarmRecord.isAcknowledged()) acked++; else unacked++;
    }
    else if (oldAckState != BAckState.acked && alarmRecord.isAcknowledged())
    {
      // Previously unacknowledged alarm now acknowledged--increment acked, decrement unacked
      acked++;
      unacked--;
    }

    // Update state for the source that generated this alarm, so the walk below sees it
    sourceStates.put(alarmRecord.getSource(), alarmRecord.getSourceState());

    // Handle source state
    if (oldSourceState == null) 
    {
      // Previous source state was not in the list, the source IS in alarm
      sourcesInAlarm = true;
    }
    else if ((oldSourceState != BSourceState.normal && alarmRecord.isNormal()) ||
      (oldSourceState == BSourceState.normal && !alarmRecord.isNormal()))
    {
      // The source went to or from normal: walk the known source states, seeing if all are normal
      sourcesInAlarm = false;

      // Iterate through the sourceStates, if any other source state is 
      // not normal, then set the boolean accordingly
      Iterator iterator = sourceStates.values().iterator();

      // Iterate
      while (iterator.hasNext()) {
        BSourceState sourceState = (BSourceState)iterator.next();
        if (sourceState != BSourceState.normal) {
          sourcesInAlarm = true;
          break;
        }
      }
    }

    // Update state for this alarm record
    alarms.put(alarmRecord.getUuid(), alarmRecord.getAckState());

    showAlarmDialog(acked, unacked, sourcesInAlarm, alarmRecord);

    // Update tray icon
    updateTrayIcon(acked, unacked, sourcesInAlarm);
  }

  /**
   * Check if the alarm record passed in is one of the criteria that this alarm
   * tool is interested in.
   *
   * @param rec the alarm record
   * @return true if any connected recipient accepts the record.
   */
  public boolean accept(BAlarmRecord rec)
  {
    // See if recipients on the server side of the Alarm
    // Tool run that rec is acceptable.
    Enumeration en = recipients.elements();

    // Iterate
    while (en.hasMoreElements()) {
      BConsoleRecipient recip = (BConsoleRecipient)en.nextElement();
      if (recip.accept(rec)) {
        return true;
      }
    }

    // Didn't find it,  so just return
    return false;
  }

  ///////////////////////////////////////////////////////////////
  // Event handling
  ///////////////////////////////////////////////////////////////

  public void navEvent(NavEvent event)
  {
  }

  /**
   * Check connection for all the servers in the configuration.
   *
   * @return true if all defined servers are fully connected
   */
  public boolean fullyConnected()
  {
    // No configured servers counts as not connected, so the tray shows the inactive icon.
    if (options.getConsoleList().size() <= 0) return false;

    for (int i = 0; i < options.getConsoleList().size(); i++)
    {
      // Retrieve recipient
      BConsoleRecipient recip = getRecipientForRecord(options.getConsoleList().get(i));

      // Need to have a valid recip, need it to be mounted, and the session needs to be valid as well as connected
      if ( recip == null ||
           !recip.isMounted() ||
           recip.getSession() == null || !recip.getSession().isConnected())
      {
        return false;
      }
    }

    // Default
    return true;
  }

  /**
   * Check the connection for all the servers in the configuration.
   *
   * @return true if some, but not all, defined servers are connected
   */
  public boolean partiallyConnected()
  {
    // No records defined, nothing to be connected to
    if (options.getConsoleList().size() <= 0) return false;

    // Checks that "all" are connected
    if (fullyConnected()) {
      return false;
    }

    // Check the servers, return at the very first connection
    for (Enumeration keys = recipients.keys(); keys.hasMoreElements(); ) {

      // Recipient
      BConsoleRecipient recip = recipients.get(keys.nextElement());

      if (recip.isMounted()) {
        return true;
      }

    }

    // Default
    return false;
  }

  /**
   * Whether the service is already running.
   *
   * @return true if already running
   */
  public boolean serviceRunning()
  {
    return getManager().isRunning(getType().getTypeInfo());
  }

  /**
   * Get the workbench shell of the tool from the application's shells,
   * the first BWbShell found is used.
   *
   * @return the BWbShell of the workbench, or null if there is none
   */
  protected BWbShell getToolWbShell()
  {
    // Application
    BWidgetShell[] shells = BWidget.getApplication().getShells();

    // Defensive
    if (shells.length <= 0) return null;

    int i;
    for (i = 0; i < shells.length; i++)
    {
      if (shells[i] instanceof BWbShell) break;
    }

    // Return null if no BWbShell was found
    try
    {
      // Falls through to shells[i] even when the loop found no BWbShell; then i equals
      // shells.length, the index throws and the catch returns null.
      return (BWbShell)shells[i];
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Update tray icon based on counts.
   *
   * @param acked  number of acked alarms
   * @param unacked number of unacked alarms
   * @param srcInAlarm if source point in alarm state
   */
  protected void updateTrayIcon(int acked, int unacked, boolean srcInAlarm)
  {
    if (running || (activeViewCount > 0)) {

      if (options.getTrayIconEnabled()) {

        // Check if created
        if (trayIcon == null) {
          trayIcon = new BTrayIcon();
        }

        // Set up tray icon as alarming as default
        int icon = activeTrayIconImg;

        // If not fully connected, use the inactive icon
        if (!fullyConnected()) {
          icon = inactiveTrayIconImg;
        }
        else if (acked == 0 && unacked == 0) {
          icon = clearedTrayIconImg;
        }
        else if (acked > 0 && unacked == 0) {
          // All acked but still present
          icon = ackedTrayIconImg;
        }
        else {
          icon = (srcInAlarm) ? activeTrayIconImg : normalTrayIconImg;
        }

        // Update tray icon
        trayIcon.updateTrayIcon(icon, lexicon.getText("AlarmPortalTool.displayName") + ": " + acked + " " + lexicon.getText("trayIcon.acked") + " / " + unacked + " " + lexicon.getText("trayIcon.unackedAlarms"));

        // Check if tray icon is not already displayed, show
        if (!trayIcon.isShowing()) {
          trayIcon.show();
        }

        // Set ticket for periodic updating of connection status
        if (icon != inactiveTrayIconImg) {

          if (updateTicket != null) {
            updateTicket.cancel();
          }

          // Cancelling first keeps one status ticket at a time.
          updateTicket = Clock.schedulePeriodically(this, BRelTime.make(30000L), updateConnectionStatus, null);

        }

      }
      else if (trayIcon != null && trayIcon.isShowing()) {

        // Tray icon disabled, hide it
        trayIcon.hide();

      }

    }
  }

  /**
   * The alarm dialog to show after an alarm has come in.
   *
   * @param acked the number of acked counts
   * @param unacked the number of unacked counts
   * @param srcInAlarm if source point in alarm state
   * @param lastAlarm the last BAlarmRecord
   */
  protected void showAlarmDialog(int acked, int unacked, boolean srcInAlarm, BAlarmRecord lastAlarm)
  {
    if ((running || (activeViewCount > 0)) && options.getAlarmPopupEnabled()) {

      // The lock covers making, showing and updating the dialog, which a close sets to null
      synchronized (ALARM_DIALOG_LOCK) {

        // Check if created
        if (alarmDialog == null) {
          // The dialog is static, so all tool instances share a single popup.
          alarmDialog = new BAlarmDialog(this, lexicon.getText("AlarmPortalTool.displayName"), alarmImg, lastAlarm, acked, unacked, options.getAlarmPopupAlwaysOnTop(), options.getAlarmPopupUncloseable());
          alarmDialog.open();
        }
        else {
          alarmDialog.setVisible(true);
        }

        // Update popup connection status graphic
        alarmDialog.setFullyConnected(fullyConnected());

        // Update counts and last alarm
        alarmDialog.updateAlarmCounts(acked, unacked, srcInAlarm);
        alarmDialog.updateLastAlarm(lastAlarm);

        alarmDialog.setFullyConnected(fullyConnected());

      }

      // Set ticket for periodic updating of connection status
      if (fullyConnected()) {

        if (updateTicket != null) {
          updateTicket.cancel();
        }

        updateTicket = Clock.schedulePeriodically(this, BRelTime.make(30000L), updateConnectionStatus, null);

      }

    }

  }

  /**
   * Update the last ( most recent alarm ) dialog alarm display.
   *
   * @param rec the alarm record
   */
  protected void updateLastAlarm(BAlarmRecord rec)
  {
    if (alarmDialog != null) {
      alarmDialog.updateLastAlarm(rec);

      if (!alarmDialog.isVisible()) {
        alarmDialog.setVisible(true);
        alarmDialog.open();
      }
    }
  }

  /**
   * Release the popup alarm dialog.
   */
  public void closeAlarmDialog()
  {
    if (alarmDialog != null) {
      alarmDialog = null;
    }
  }

  /**
   * The tool's view has been now activated.
   */
  protected void viewActivated()
  {
    activeViewCount++;
  }

  /**
   * The tool's view has been now closed.
   */
  protected void viewDeactivated()
  {
    // Save dialog position
    if (alarmDialog != null) {
      options.setPopupPosition(BPoint.make(alarmDialog.getScreenBounds().x(), alarmDialog.getScreenBounds().y()));
      options.save();
    }

    // Must be paired with viewActivated; the view count is not kept from going below zero.
    activeViewCount--;

    if (activeViewCount == 0) {

      // No more alarm views are visible, so remove alarm dialog.
      synchronized (ALARM_DIALOG_LOCK) {
        if (alarmDialog != null) {
         alarmDialog.close();
        }
      }

      // Ensure the removal of the tray icon listener
      if (trayIcon != null) {
        trayIcon.removeTrayIconListener(this);

        if (trayIcon.isShowing()) {
          trayIcon.hide();
        }
      }

      // With no view left and the service not running, the rest of the shutdown runs here.
      if (!serviceRunning()) {
        try {
          serviceStopped();       
        }
        catch (Exception e) {
        }
      }

    }
  }

  /////////////////////////////////////////////////////////////////
  // Overridden methods
  /////////////////////////////////////////////////////////////////

  /**
   * The service has been started, connect to all defined
   * servers.
   *
   * @throws Exception when there is an error
   */
  public void serviceStarted()
    throws Exception
  {
    // Set flag for "running" being within the Alarm Tool view
    running = true;

    // New alarm storage
    alarms = new Hashtable<>();

    // New states
    sourceStates = new Hashtable<>();

    // Connect
    try
    {
      doConnect();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Update tray icon
    updateTrayIcon(acked, unacked, sourcesInAlarm);
    showAlarmDialog(acked, unacked, sourcesInAlarm, null);

    // Listen on tray icon
    if (trayIcon != null)
      trayIcon.addTrayIconListener(this);

  }

  /**
   * The service has now stopped, unregister from the servers and
   * release the tray icon and the alarm dialog if no view is active.
   *
   * @throws Exception when there is an error
   */
  public void serviceStopped()
    throws Exception
  {
    running = false;

    // Clear alarm storage
    alarms = null;

    // Clear states
    sourceStates = null;

    // Unregister from the channel
    BConsoleRecordList list = options.getConsoleList();

    for (int i = 0; i < list.size(); i++)
    {
      try
      {
        BConsoleRecord entry = list.get(i);
        // Unregisters every console; a record with no recipient gives a null channel, and the
        // error is ignored.
        channel(getRecipientForRecord(entry)).unregister((BAlarmConsole) null);
      }
      catch (Exception e)
      {
      }
    }

    // Popup no longer needed if the alarm portal view is also not being visited/being used  
    if (activeViewCount == 0) {

      // Stop tray icon if possible
      if (trayIcon != null) {
        trayIcon.removeTrayIconListener(this);

        if (trayIcon.isShowing())
          trayIcon.hide();
      }


      // Write out preferences
      options.save();

      // Synchronize to make sure alarm dialog isn't being updated during window closure
      synchronized (ALARM_DIALOG_LOCK) {

        // Stop popup if possible
        if (alarmDialog != null) {
          alarmDialog.close();
        }
        // Cleared under the lock so showAlarmDialog makes a new dialog next time.
        alarmDialog = null;
      }

      // Nullify
      trayIcon = null;

    }

    // Stop schedule for scanning to reconnect to servers
    if (reconnectTicket != null) {
      reconnectTicket.cancel();
    }

  }

  /////////////////////////////////////////////////////////////////
  // Listeners
  /////////////////////////////////////////////////////////////////

  /**
   * Event handling for when clicking on tray icon
   */
  @Override
  public void onTrayIconClicked(BTrayIcon source)
  {
  }

  /**
   * Event handling for when double clicking on tray icon
   */
  @Override
  public void onTrayIconDoubleClicked(BTrayIcon source)
  {
    try
    {
      getToolWbShell().hyperlink(getNavOrd());
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Event handling for when a hyperlink was activated on the alarm dialog.
   */
  public void onAlarmDialogHyperlink(BAlarmDialog source, BOrd ord)
  {
    try
    {
      getToolWbShell().hyperlink(new HyperlinkInfo(ord, BHyperlinkMode.newTab));
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Event handling for when alarm dialog is closed.
   */
  public void onAlarmDialogClosed(BAlarmDialog source)
  {
    // The position is set but not saved here; it is saved on the next options.save.
    options.setPopupPosition(BPoint.make(source.getScreenBounds().x(), source.getScreenBounds().y()));

    // Free up the dialog
    synchronized (ALARM_DIALOG_LOCK) {
      alarmDialog = null;
    }
  }

  /**
   * Method that gets called on a periodic basis in case we are not able to connect to
   * servers upon service running.
   */
  public void doScanForReconnect()
    throws Exception
  {
    // Defensive
    if (options.getConsoleList().size() <= 0) return;

    // Stop current ticket
    if (reconnectTicket != null) {
      reconnectTicket.cancel();
    }

    // Every configured server is tried, also one that never connected and so has no recipient.
    for (int i = 0; i < options.getConsoleList().size(); i++) {

      try {

        // Record and its recipient, if it connected before
        BConsoleRecord entry = options.getConsoleList().get(i);
        BConsoleRecipient recip = getRecipientForRecord(entry);

        if (recip == null || !recip.isMounted()) {
          // Reconnects with the record; connectToServer adds to the maps only a recipient it does
          // not hold yet.
          connectToServer(view, entry);
        }

      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Set back up periodic check
    reconnectTicket = Clock.schedulePeriodically(this,
      options.getReconnectInterval(), scanForReconnect, null);
  }


  /////////////////////////////////////////////////////////////////
  // Other public
  /////////////////////////////////////////////////////////////////

  /**
   * Do not show AlarmConsoleAgent
   */
  @Override
  public AgentList getAgents(Context cx)
  {
    // Hides the console agents so they are not offered as views for this tool.
    AgentList list = super.getAgents(cx);

    // If 'alarm:AlarmConsole', remove
    list.remove("alarm:AlarmConsole");

    // If 'alarm:PortalAlarmConsole', remove
    list.remove("alarm:PortalAlarmConsole");

    return list;
  }

}
