/*
 * Keeps one session id per community for SMS CIR polling and turns incoming SMS into session
 * requests. Session ids persist through Storage using readState and writeState. runSession sends
 * requests for unconnected sessions and optionally registers push connections and sends a "HELO "
 * SMS. When polling can't proceed, it sends logout requests, then stays in pollLoop, which waits
 * with changing intervals and sends requests after each wait. When an SMS arrives,
 * notifyIncomingMessage looks for a stored session id in its text and sends a request for that
 * community, or for every community with a session if none matches.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsCirHandler
  extends BaseHandler
  implements HandlerCallbacks, MessageListener
{
  /**
   * Set true when push connections are registered and false when they are closed.
   */
  boolean pushActive;
  /**
   * One slot per configured push entry; a slot stays null if its connection failed to open, and
   * the array is null when nothing is open.
   */
  private MessageConnection[] smsConnections;
  /**
   * Gates the requests pollLoop sends after each wait.
   */
  boolean idleReport = true;
  /**
   * Class name given to PushRegistry on every registration; only the three-argument constructor
   * reads it, so it stays null after the no-argument one.
   */
  private String callbackClassName;
  /**
   * Indexed by community id with communityCount slots; a null or empty id means that community has
   * no session.
   */
  private String[] sessionIds;
  /**
   * Marks the community whose session id an incoming SMS contained.
   */
  boolean[] receivedFlags;
  
  public SmsCirHandler()
  {
    // Loads the saved session ids without starting the thread; a missing record is only logged.
    super(null);
    this.pushActive = false;
    this.idleReport = true;
    try
    {
      Storage.load(this);
    }
    catch (Exception ex)
    {
      Log.log("SMSCIRHandler::RMS-SMSCIR notFound", 8);
    }
    // If loading failed, readState never ran, so the array is sized here instead.
    if (this.sessionIds == null) {
      this.sessionIds = new String[this.communityCount];
    }
    this.receivedFlags = new boolean[this.communityCount];
  }
  
  public SmsCirHandler(EventSink sink, String sessionId, int communityId)
  {
    // Keeps the saved id for the community when sessionId is null, saves the result, then starts
    // the handler thread at priority 1.
    super(sink);
    try
    {
      Storage.load(this);
    }
    catch (Exception ex)
    {
      Log.log("SMSCIRHandler::RMS-SMSCIR notFound", 8);
    }
    if (this.sessionIds == null) {
      this.sessionIds = new String[this.communityCount];
    }
    this.sessionIds[communityId] = (sessionId == null ? this.sessionIds[communityId] : sessionId);
    this.receivedFlags = new boolean[this.communityCount];
    for (int j = 0; j < this.communityCount; j++) {
      this.receivedFlags[j] = false;
    }
    
    this.callbackClassName = Device.getString("callBackClassName", null);
    setActive(true);
    try
    {
      Storage.save(this);
    }
    catch (Exception ex)
    {
      Log.log("SMSCIRHandler::setSessionCookie-rmsSave Error", 8);
    }
    setPriority(1);
    start();
  }
  
  // Returns true when no community has a session left.
  public final boolean setSession(int communityId, String sessionId)
  {
    this.sessionIds[communityId] = sessionId;
    boolean allClosed = true;
    // Null and empty ids both count as closed; for example, ids {null, "", "s1"} give false.
    for (int i = 0; i < this.sessionIds.length; i++) {
      if ((this.sessionIds[i] != null) && (this.sessionIds[i].length() > 0))
      {
        allClosed = false;
        break;
      }
    }
    // The new id is saved whatever the result, and a save failure is only logged.
    try
    {
      Storage.save(this);
    }
    catch (Exception ex)
    {
      Log.log("SMSCIRHandler::setSessionCookie-rmsSave Error", 8);
    }
    return allClosed;
  }
  
  public final synchronized void closeConnections()
  {
    // The stopped flag is set even when no connections are open.
    this.stopped = true;
    if (this.smsConnections == null) {
      return;
    }
    this.pushActive = false;
    for (int i = 0; i < this.smsConnections.length; i++)
    {
      // Each connection's listener is cleared before it closes, and errors are ignored so every
      // connection still gets its turn.
      try
      {
        this.smsConnections[i].setMessageListener(null);
        this.smsConnections[i].close();
      }
      catch (Exception e) {}
    }
    this.smsConnections = null;
  }
  
  void registerPushConnections()
  {
    this.pushActive = true;
    // Reads settings "Dynamic_MIDlet-Push-1" up to "Dynamic_MIDlet-Push-N", with N taken from
    // "totalMidletPush".
    int pushCount = Device.getInt("totalMidletPush", 0);
    this.smsConnections = new MessageConnection[pushCount];
    for (int i = 1; i < pushCount + 1; i++)
    {
      String connectionUrl = Device.getString("Dynamic_MIDlet-Push-" + i, null);
      try
      {
        int index = connectionUrl.indexOf(",");
        String remote;
        if (index != -1)
        {
          remote = connectionUrl.substring(index + 1);
          connectionUrl = connectionUrl.substring(0, index);
        }
        else
        {
          remote = "*";
        }
        if (("Huawei".equals(Device.getPlatform())) && ("U1211".equals(Device.getModel()))) {
          PushRegistry.unregisterConnection(connectionUrl);
        }
        PushRegistry.registerConnection(connectionUrl, this.callbackClassName, remote);
      }
      catch (Exception e) {}
      // Registration and opening fail independently and both failures are ignored, so a connection
      // can be listened to without being registered for push.
      try
      {
        // Setting names count from 1, while array slots count from 0.
        this.smsConnections[(i - 1)] = ((MessageConnection)Connector.open(connectionUrl));
        this.smsConnections[(i - 1)].setMessageListener(this);
      }
      catch (Exception ex) {}
    }
  }
  
  private boolean sendGreeting()
  {
    // Push connections are registered only for a registered handler, before any SMS is sent.
    if (this.registered) {
      registerPushConnections();
    }
    try
    {
      // The poll retry delay takes the session timeout value, even when no SMS number is set.
      this.retryDelay = this.sessionTimeout;
      if ((this.smsNumber != null) && (this.smsNumber.length() > 0))
      {
        Timing.sleep(2000L);
        MessageConnection connection = (MessageConnection)Connector.open("sms://" + this.smsNumber + ":" + this.smsPort);
        try
        {
          try
          {
            PushRegistry.registerConnection("sms://" + this.smsNumber + ":" + this.smsPort, this.callbackClassName, "*");
          }
          catch (Exception e) {}
          TextMessage message = (TextMessage)connection.newMessage("text");
          message.setPayloadText("HELO ");
          connection.send(message);
        }
        catch (Exception smsex)
        {
          smsex.printStackTrace();
        }
        finally
        {
          connection.close();
        }
      }
      // Returns true whether or not an SMS was sent; only an exception thrown outside the inner
      // try, such as from opening the connection, gives false.
      this.dispatcher.setBusy(false);
      return true;
    }
    catch (Exception ex)
    {
      Log.log("PushRegistry.registerConnection (2) - Failed", 8);
      System.out.println("&&&&&&&&&&&&&&&&&&&&");
      System.out.println("-----> Exception caught- Just Printing - printStackTrace - Can be ignored if you pressed the (NO) Key \nSMSCIR WILL NOT WORK :)");
      System.out.println("&&&&&&&&&&&&&&&&&&&&");
      ex.printStackTrace();
    }
    return false;
  }
  
  private void pollLoop()
  {
    setPriority(1);
    // Sleeps in one-second steps until the handler is marked running.
    while (!this.running) {
      Timing.sleep(1000L);
    }
    this.waitMs = this.baseWaitMs;
    this.elapsedMs = 0L;
    
    while (this.running)
    {
      synchronized (this)
      {
        try
        {
          // Waits under this object's lock, so a notify on the handler can end a wait early.
          wait(this.waitMs);
          // An interrupt set during the wait ends the loop at once and skips the requests sent
          // after each wait.
          if (this.interrupted) {
            break;
          }
          if (this.running) {
            // When a retry delay is set, polling is allowed and the dispatcher is idle, the next
            // wait is the retry delay and no idle time is counted.
            if ((this.retryDelay > 0L) && (canPoll()) && (!this.dispatcher.isBusy()))
            {
              this.waitMs = this.retryDelay;
            }
            else
            {
              // Back-off logic: a wait shorter than the base restarts counting at the base
              // interval. Time waited at the base accumulates until it exceeds idleLimitMs, and
              // then the long wait takes over. For example, with a 10 s base and a 30 s limit, the
              // switch comes after the fourth base wait, at 40 s.
              if (this.waitMs < this.baseWaitMs)
              {
                this.elapsedMs = 0L;
                this.waitMs = this.baseWaitMs;
              }
              this.elapsedMs += this.waitMs;
              if ((this.waitMs == this.baseWaitMs) && (this.elapsedMs > this.idleLimitMs))
              {
                this.waitMs = this.longWaitMs;
                this.elapsedMs = 0L;
              }
              // Only in the long wait, once more than logoutDelayMs has passed there, each
              // community with a non-empty session gets request type 4 with a logout flag.
              // elapsedMs is not reset, so this repeats every later long cycle while those
              // sessions stay non-empty.
              if ((this.logoutEnabled) && (this.waitMs == this.longWaitMs) && (this.elapsedMs > this.logoutDelayMs)) {
                for (int j = 0; j < this.sessionIds.length; j++) {
                  if ((this.sessionIds[j] != null) && (this.sessionIds[j].length() > 0))
                  {
                    Log.log("SMS-Cir : logout for [CommunitiyId,sessionId][" + j + "," + this.sessionIds[j] + "]", 8);
                    
                    SessionRequest req = createRequest(j);
                    req.setArgs(new Object[] { new Boolean(true) }, 0);
                    this.dispatcher.dispatch(4, new Boolean[] { new Boolean(false) }, req, false);
                    this.dispatcher.send(req, false);
                  }
                }
              }
            }
          }
        }
        catch (Exception ex) {}
      }
      // Runs outside the lock after each wait. If a flush is requested, type 17 goes to every
      // community with a session id. Otherwise, type 19 with the retry delay in whole seconds goes
      // to each unconnected community whose dispatcher holds a non-empty session id; for example,
      // 45500 ms gives 45.
      if ((this.running) && (this.idleReport)) {
        if (flushRequested) {
          for (int j = 0; j < this.sessionIds.length; j++)
          {
            if (this.sessionIds[j] != null) {
              SessionRequest req = createRequest(j);
              this.dispatcher.dispatch(17, null, req, false);
              this.dispatcher.send(req, false);
            }
          }
        } else {
          for (int j = 0; j < this.sessionIds.length; j++) {
            if (!isSessionConnected(j))
            {
              String sessionId = this.dispatcher.getSessionId(j);
              if ((this.sessionIds[j] != null) && (sessionId != null) && (sessionId.length() > 0))
              {
                SessionRequest req = createRequest(j);
                Integer retryDelayInSec = new Integer((int)(this.retryDelay / 1000L));
                this.dispatcher.dispatch(19, new Integer[] { retryDelayInSec }, req, false);
                this.dispatcher.send(req, false);
              }
            }
          }
        }
      }
    }
    // Reached when running turns false or an interrupt breaks the loop.
    onStop();
  }
  
  public final String getHandlerName()
  {
    return "SMSCIR_HANDLER";
  }
  
  protected final SessionRequest createRequest(int communityId)
  {
    // Builds a "CIR" request for one community, tagged with the current ScreenManager2 mode, its
    // creation time and the shared user agent. The URL is the community's "postLoginURL" setting,
    // falling back to the last URL used.
    int currentState = ScreenManager2.getInstance().getMode();
    SessionRequest request = new SessionRequest(currentState);
    request.setCommunityId(communityId);
    // Also overwrites the shared sessionUrl field on every call; the request takes the value read.
    String url = Device.getString(communityId, "postLoginURL", this.sessionUrl);
    this.sessionUrl = url;
    request.setUrl(url);
    request.setTimestamp(System.currentTimeMillis());
    request.setType("CIR");
    request.setUserAgent(SessionRequest.getUserAgent());
    return request;
  }
  
  public final void runSession()
  {
    this.stopped = false;
    for (int j = 0; j < this.sessionIds.length; j++) {
      if ((this.sessionIds[j] != null) && (!isSessionConnected(j)))
      {
        SessionRequest req = createRequest(j);
        // Unlike pollLoop, this first request adds 100 seconds to the retry delay, so 30000 ms
        // gives 130.
        Integer retryDelayInSec = new Integer(100 + (int)(this.retryDelay / 1000L));
        this.dispatcher.dispatch(19, new Integer[] { retryDelayInSec }, req, false);
        // A request with no URL is dispatched but not sent.
        if ((req.getUrl() != null) && (req.getUrl().length() > 0)) {
          this.dispatcher.send(req, false);
        }
      }
    }
    this.dispatcher.setBusy(false);
    flushRequested = false;
    
    // Sleeps in five-second steps until the handler is marked running.
    while (!this.running) {
      Timing.sleep(5000L);
    }
    if (canPoll()) {
      try
      {
        // An exception from the greeting leaves connected at its previous value.
        this.connected = sendGreeting();
      }
      catch (Exception ex) {}
    }
    // Logout requests follow when the greeting failed and no retries remain, or whenever polling
    // is not allowed.
    if (((!this.connected) && (this.retryCount <= 0)) || (!canPoll()))
    {
      int logoutCount = 0;
      for (int i = 0; i < this.sessionIds.length; i++) {
        if ((this.sessionIds[i] != null) && (!isSessionConnected(i)))
        {
          logoutCount++;
          SessionRequest req = createRequest(i);
          req.setArgs(new Object[] { new Boolean(true) }, 0);
          this.dispatcher.dispatch(4, new Boolean[] { new Boolean(false) }, req, false);
          this.dispatcher.send(req, false);
        }
      }
      // Sessions are reset only when exactly communityCount - 1 communities were logged out and
      // polling is not allowed; with 3 communities, that means 2 logouts.
      if ((logoutCount == this.communityCount - 1) && (!canPoll())) {
        resetSessions();
      }
    }
    // After setup, the same thread stays in pollLoop until the handler stops.
    pollLoop();
  }
  
  private int findSessionIndex(String receivedString)
  {
    if (this.sessionIds != null) {
      for (int c = 0; c < this.sessionIds.length; c++) {
        // The first community whose id appears anywhere in the text wins; for example, ids {null,
        // "ab12"} and the text "x ab12 y" give 1. An empty id matches any text, because
        // indexOf("") is 0.
        if ((this.sessionIds[c] != null) && (receivedString.indexOf(this.sessionIds[c]) != -1)) {
          return c;
        }
      }
    }
    return -1;
  }
  
  public final void notifyIncomingMessage(MessageConnection conn)
  {
    Message message = null;
    if (Device.getBoolean("enableSmsFlushLight", false))
    {
      // The backlight flashes for "FlushLightDuration" ms (default 4000) only when PushRegistry
      // lists no connection with input waiting.
      String[] connections = PushRegistry.listConnections(true);
      boolean incomingMessage = connections != null ? connections.length > 0 : false;
      if (!incomingMessage)
      {
        ScreenManager.flashBacklight(Device.getInt("FlushLightDuration", 4000));
      }
    }
    try
    {
      message = conn.receive();
    }
    catch (Exception ex) {}
    // A failed receive leaves message null, which is matched as empty text and so gives -1 unless
    // some id is empty, leading to the branch that sends to every community.
    int index = indexOfMessage(message);
    if (index >= 0) {
      this.receivedFlags[index] = true;
    }
    if (index != -1)
    {
      // The shared URL is set to this community's setting or the built-in default first, and
      // createRequest then uses it as its fallback.
      this.sessionUrl = Device.getString(index, "postLoginURL", "http://203.0.113.10/web/wv.dll");
      SessionRequest req = createRequest(index);
      this.dispatcher.dispatch(17, null, req, false);
      this.dispatcher.send(req, false);
    }
    else
    {
      // The message names no known session: notify every community.
      for (int i = 0; i < this.sessionIds.length; i++) {
        if (this.sessionIds[i] != null)
        {
          this.sessionUrl = Device.getString(i, "postLoginURL", "http://203.0.113.10/web/wv.dll");
          SessionRequest req = createRequest(i);
          this.dispatcher.dispatch(17, null, req, false);
          this.dispatcher.send(req, false);
        }
      }
    }
  }
  
  private int indexOfMessage(Message smsCirMsg)
  {
    // Text messages are matched by their payload text, and binary ones by their bytes decoded with
    // the platform default charset. Any other type, or null, is matched as the empty string.
    String smsCirMsgStr = "";
    
    int retVal = -1;
    if ((smsCirMsg instanceof TextMessage))
    {
      TextMessage msg = (TextMessage)smsCirMsg;
      smsCirMsgStr = msg.getPayloadText();
    }
    else if ((smsCirMsg instanceof BinaryMessage))
    {
      BinaryMessage msg = (BinaryMessage)smsCirMsg;
      byte[] payload = msg.getPayloadData();
      smsCirMsgStr = new String(payload);
      Log.log("message is: " + smsCirMsgStr, 16);
    }
    if (smsCirMsgStr != null) {
      Log.log("msgReceived.length: " + smsCirMsgStr.length(), 16);
    }
    // A text message with no payload gives null here, so the result stays -1.
    if (smsCirMsgStr != null) {
      retVal = findSessionIndex(smsCirMsgStr);
    }
    return retVal;
  }
  
  public final int fetchReceivedSms()
  {
    Log.log("fetchReceivedSMS sms received", 16);
    int activeIndex = -1;
    String[] connections = null;
    // Reads one message from the first connection PushRegistry reports with input waiting. It
    // returns that message's community index, or -1 when the read fails or no id matches. The
    // connection is closed whether or not the read succeeded.
    connections = PushRegistry.listConnections(true);
    Log.log("fetchReceivedSMS - number of connections: " + connections.length, 16);
    boolean incomingMessage = connections.length > 0;
    if (incomingMessage)
    {
      MessageConnection server = null;
      try
      {
        server = (MessageConnection)Connector.open(connections[0]);
        
        activeIndex = indexOfMessage(server.receive());
        Log.log("Selected Community " + activeIndex, 16);
      }
      catch (Exception e)
      {
        Log.log("processMessage.receive " + e, 16);
      }
      try
      {
        if (server != null) {
          server.close();
        }
      }
      catch (Exception e) {}
    }
    return activeIndex;
  }
  
  public final void onReset() {}
  
  public final void readState(DataInputStream dis)
  {
    try
    {
      // Reads exactly communityCount strings and turns empty ones back into null. writeState
      // writes the same count, so both depend on communityCount staying unchanged between save and
      // load.
      this.sessionIds = new String[this.communityCount];
      for (int i = 0; i < this.communityCount; i++)
      {
        this.sessionIds[i] = dis.readUTF();
        if (this.sessionIds[i].length() == 0) {
          this.sessionIds[i] = null;
        }
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }
  
  public final void writeState(DataOutputStream dos)
  {
    try
    {
      for (int i = 0; i < this.communityCount; i++) {
        // A null id is written as "" so each community takes exactly one slot.
        if (this.sessionIds[i] == null) {
          dos.writeUTF("");
        } else {
          dos.writeUTF(this.sessionIds[i]);
        }
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }
  
  // Lets I/O errors reach the caller without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked, so the original exception is thrown as it is. The
    // RuntimeException return type lets callers write "throw rethrow(...)".
    throw (T)thrown;
  }
}
