/*
 * Drives route requests between two places and handles the server's replies. connect and retry
 * first check the endpoints, either start a request, wait behind a progress dialog, or fail with a
 * message. sendRequest builds a Request from Flags, hooks and the serialized Context and sends it
 * through the app connector, which calls back onRequestData, onRequestDone or onRequestError.
 * Replies are dispatched by command code and load parts of the main route, or of context.detour
 * while busy marks a reroute from onLocation; abort then swaps the detour in as the main route.
 * Context.routeState is set to 1 while requesting and 2 once a route loads, and savedState
 * restores it on failure or cancel. init must run before start, connect or any reply, since it
 * supplies hooks, context and the alarm timer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class RouteController extends BaseScreen3 implements ApplicationHost, Activatable, Stoppable
  {
    private boolean closing;
    /**
     * Percentage read once from an app property, 10 by default; a non-integer value makes the
     * constructor throw NumberFormatException.
     */
    private final int edgePercent;
    /**
     * The routeState held before a request set it to 1, restored when validation fails, the
     * waiting dialog closes, or an error arrives.
     */
    public byte savedState;
    public boolean interrupted;
    public int offset;
    public int count;
    /**
     * Both stay -1 until onDelay reports a delay, and every later request carries their current
     * values.
     */
    private int countdown;
    private int minDelay;
    /**
     * The request in flight, or null when none is; cancelPending and updateRequest act on it.
     */
    private Request pendingRequest;
    /**
     * The last reply command; onRequestDone does not mark the route complete after commands 17 and
     * 33.
     */
    private byte lastCommand;
    private TimerHandle alarm;
    /**
     * Set by showProgress to 0, 1 or 2 and read by handleAction to choose between beginConnect,
     * finish(false) and finish(true).
     */
    public byte mode;
    /**
     * The keepState value saved with mode, so the action resumed by handleAction uses the same
     * setting.
     */
    private boolean reloading;
    /**
     * 0 while the location-waiting dialog from showProgress is up, and 1 once startRoute has shown
     * its request dialog; onShown treats a closed dialog differently in each case.
     */
    private byte phase;
    public boolean cancelled;
    /**
     * True while a reroute runs. Route replies then load into context.detour, and startRoute sends
     * nothing.
     */
    public boolean busy;
    /**
     * Set from the route length when the main route completes, and cleared by onLocation;
     * isOverLimit is off while it is 0.
     */
    private int threshold;
    public boolean resumed;
    Context context;
    NavigationThread hooks;
    public Session2 pollTask;
    public CanvasView route;
    public boolean notify;
    public boolean paused;
    public int displayMode;

    public RouteController(int id, NavController host)
    {
        super(400, host);
        this.closing = false;
        this.notify = false;
        this.interrupted = false;
        this.paused = false;
        this.displayMode = 0;
        String s;
        this.edgePercent = (s = super.app.getAppProperty("RR_EDGE_INDEX_PRECENTAGE")) != null ? Integer.parseInt(s) : 10;
        this.countdown = -1;
        this.minDelay = -1;
    }

    public final void init(NavigationThread hooks, Context context)
    {
        this.hooks = hooks;
        this.context = context;
        this.alarm = new TimerHandle(1);
    }

    public final Context getContext()
    {
        return this.context;
    }

    public final void start()
    {
        // The session is created once and reused; later calls only reactivate it and refresh the
        // canvas taken from hooks.
        if (this.pollTask == null)
          {
            this.pollTask = new Session2(402, super.app);
            this.pollTask.setListener(this);
          }
        this.pollTask.activate();
        this.route = this.hooks.getCanvas();
    }

    public final void connect(DataSource from, DataSource to, boolean keepState)
    {
        Context ctx;
        (ctx = this.context).mainRoute.startTimer(Flags.requestTimeout - 15000, true);
        if (ctx.detour == null)
            ctx.detour = new Timeout();
        if (ctx.detour != null)
            ctx.detour.startTimer(15000, true);
        this.savedState = this.context.routeState;
        this.context.routeState = 1;
        super.app.setInteractive(false);
        byte code;
        // validate returns 0 to start, -1 to wait for a location fix, or -2 after a failure.
        // routeState is restored only if it is still 1, that is, if nothing changed it during
        // validation.
        if ((code = this.validate(from, to)) == 0)
          {
            this.beginConnect(from, to, keepState);
          }
        else if (code == -1)
          {
            this.context.pendingFrom = from;
            this.context.pendingTo = to;
            this.showProgress(false, false, keepState);
          }
        else if (code == -2 && this.context.routeState == 1)
          {
            this.context.routeState = this.savedState;
          }
    }

    public final void retry(boolean flag)
    {
        // A false flag ends any reroute state; true keeps it, as abort needs.
        if (!flag)
          {
            this.busy = false;
            this.resumed = false;
          }
        this.savedState = this.context.routeState;
        this.context.routeState = 1;
        byte code;
        // Unlike connect, the retry always runs from the current location to the stored
        // destination.
        if ((code = this.validate(this.context.currentLocation, this.context.destination)) == 0)
            this.finish(flag, Flags.onlineMode);
        else if (code == -1)
            this.showProgress(true, flag, Flags.onlineMode);
        else if (code == -2 && this.context.routeState == 1)
            this.context.routeState = this.savedState;
    }

    /**
     * Returns -2 with a message when either endpoint has type -1 or both are the same place. When
     * one endpoint is the current location, it asks the app to refresh navigation. Offline, a
     * failed refresh yields -1 if the location source status is 1 and -2 with message 74
     * otherwise. Online, a failed refresh yields -2 with no message. Every other case returns 0.
     */
    private byte validate(DataSource source, DataSource destination)
    {
        int code = 0;
        String message = null;
        if (source.type == -1)
          {
            message = Strings.get(77);
            code = -2;
          }
        else if (destination.type == -1)
          {
            message = Strings.get(78);
            code = -2;
          }
        else
          {
            boolean flag;
            if (source.sameAs(destination))
              {
                message = Strings.get(79);
                code = -2;
              }
            else if (source.sameAs(this.context.currentLocation) || destination.sameAs(this.context.currentLocation))
              {
                if (!Flags.onlineMode)
                  {
                    if (!(flag = super.app.navigateRefresh(false)))
                      {
                        if (this.context.locationSource.getStatus() != 1)
                          {
                            message = Strings.get(74);
                            code = -2;
                          }
                        else
                          {
                            code = -1;
                          }
                      }
                  }
                else if (!(flag = super.app.navigateRefresh(true)))
                  {
                    code = -2;
                  }
              }
          }
        if (message != null)
            super.app.showMessage(null, message, 4);
        return (byte) code;
    }

    private void beginConnect(DataSource from, DataSource to, boolean keepState)
    {
        // Polling is stopped before a fresh kind 0 request starts.
        if (this.pollTask != null)
            this.pollTask.stopPolling();
        this.startRoute(from, to, (byte) 0, keepState);
    }

    public final void stop()
    {
        if (super.app.audit != null)
            super.app.audit.record(3);
        if (Flags.notifyOnStop)
            super.app.handleEvent(15);
        if (this.pollTask != null)
            this.pollTask.suspend();
    }

    /**
     * The dialog type is 0 when isError is false, 2 when both are true, and 1 when only isError is
     * true. The alarm fires after 1000 ms, and a later key 1 in handleAction resumes the stored
     * action.
     */
    private void showProgress(boolean isError, boolean show, boolean keepState)
    {
        int type;
        if (isError)
          {
            if (show)
                type = 2;
            else
                type = 1;
          }
        else
          {
            type = 0;
          }
        this.mode = (byte) type;
        this.reloading = keepState;
        this.phase = 0;
        super.app.showDialog(this, Strings.get(139));
        Timers.schedule(this.alarm, this, 1000);
    }

    private void finish(boolean flag, boolean keepState)
    {
        super.app.flushAudit(2);
        // release is called without a null check, so start must already have created pollTask.
        this.pollTask.release();
        // While busy, the pending request is left alone.
        if (!this.busy)
            this.cancelPending();
        if (this.pollTask != null)
            this.pollTask.stopPolling();
        // A true flag requests kind 1, false kind 2; both count as retries in startRoute.
        int index = flag ? 1 : 2;
        this.startRoute(this.context.currentLocation, this.context.destination, (byte) index, keepState);
    }

    private void startRoute(DataSource from, DataSource to, byte kind, boolean keepState)
    {
        // Request time and endpoints are recorded even while busy, when nothing is sent.
        this.context.requestTime = System.currentTimeMillis();
        this.context.requestFrom = from;
        this.context.requestTo = to;
        if (!this.busy)
          {
            int flag;
            // For kinds 1 and 2 this fires event 11 and shows text 129. Otherwise the dialog shows
            // text 150 when the traffic feature is on, noting when it is disabled, or text 149.
            if ((flag = kind != 1 && kind != 2 ? 0 : 1) != 0)
                super.app.handleEvent(11);
            // Set before the dialog so that closing it in onShown counts as cancelling a sent
            // request.
            this.phase = 1;
            int code = -1;
            Object placeholder = null;
            String s;
            if (flag != 0)
              {
                code = 129;
                s = Strings.get(129);
              }
            else if (Flags.trafficFeature)
              {
                if (Flags.trafficOff)
                    s = new StringBuffer().append(Strings.get(150)).append(" (TRAFFIC DISABLED)").toString();
                else
                    s = Strings.get(150);
              }
            else
                s = Strings.get(149);
            // code is above -1 only in the retry branch, so this only replaces a missing retry
            // text.
            if (null == s && code > -1)
                s = Strings.get(129);
            super.app.showDialog(this, s);
            this.sendRequest(from, to, kind, keepState, false);
            switch (kind)
              {
                case 0: // '\0'
                    // A first request loads audit 2 and records keepState as value 8, 1 or 0.
                    super.app.loadAudit(2);
                    if (super.app.audit != null)
                        super.app.audit.begin();

                    if (super.app.audit != null)
                      {
                        if (keepState)
                            super.app.audit.recordValue(8, 1);
                        else
                            super.app.audit.recordValue(8, 0);
                      }
                    break;
                case 1: // '\001'
                    if (super.app.audit != null)
                        super.app.audit.record(7);
                    break;
                case 2: // '\002'
                    if (super.app.audit != null)
                        super.app.audit.record(12);
                    break;
              }
          }
    }

    public final void onRequestData(PersistentRecord record, byte command, byte[] data)
    {
        this.lastCommand = command;
        // Only records of type 4 are handled, and each branch is keyed by the reply command.
        if (record.getTypeId() == 4)
          {
            if (command == 18)
              {
                byte type;
                // Kind 7 sets extended even while busy; the rest of the parse is skipped during a
                // reroute.
                if ((type = ((Request)record).kind) == 7)
                    this.pollTask.extended = true;
                if (this.busy)
                    return;
                this.start();
                // Reads in order: a short feature count and that many feature bytes, the interval
                // int, the level byte, one int that is skipped, then a byte message count followed
                // by UTF strings.
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                try
                  {
                    short readShort = stream.readShort();
                    this.context.featureCodes.removeAllElements();
                    for (short s = 0; s < readShort; ++ s)
                        this.context.featureCodes.addElement(new Byte(stream.readByte()));
                    // feature 1 is traffic: later requests ask for it
                    Flags.trafficFeature = this.context.featureCodes.contains(new Byte((byte) 1));
                    // feature 2 is live updates: a new route when the drive leaves it, and the
                    // route asked for again each interval
                    Config.liveUpdates = this.context.featureCodes.contains(new Byte((byte) 2));
                    // interval arrives in seconds, at least 60
                    int readInt;
                    if ((readInt = stream.readInt()) < 60)
                        readInt = 60;
                    // For example, 30 becomes 60 and then 60000 ms; 120 becomes 120000 ms.
                    AppSettings.refreshInterval = readInt * 1000;
                    byte readByte;
                    if ((readByte = stream.readByte()) <= 1)
                        this.context.basicLevel = true;
                    else
                        this.context.basicLevel = false;
                    // Only a reply to a kind 0 request shows message 128 and passes the level to
                    // the session.
                    if (type == 0)
                      {
                        super.app.showMessage(null, Strings.get(128), 3);
                        this.pollTask.setLevel(readByte);
                      }
                    stream.readInt();
                    byte readByte1;
                    // With zero messages, any earlier context.messages array is kept.
                    if ((readByte1 = stream.readByte()) > 0)
                      {
                        this.context.messages = new String[readByte1];
                        for (int i = 0; i < readByte1; ++ i)
                            this.context.messages[i] = stream.readUTF();
                      }
                  }
                catch (IOException e)
                  {
                    return;
                  }
              }
            else if (command == 5)
              {
                // During a reroute, this first part replaces the detour's content and leaves the
                // main route untouched.
                if (this.busy)
                  {
                    this.context.detour.clear(false);
                    this.context.detour.load(1, data);
                    int index = 0;
                  }
                else
                  {
                    Context ctx;
                    (ctx = this.context).routeCount = ctx.routeCount + 1;
                    this.hooks.renderer.invalidate();
                    this.syncState();
                    this.context.mainRoute.load(1, data);
                    int index = 0;
                    this.context.routeStart = System.currentTimeMillis();
                    this.context.destination = this.context.requestTo;
                    this.context.lastStart = this.context.requestFrom;
                    // A keepState request that succeeds while offline switches the app to online
                    // mode and flags the change.
                    if (((Request)record).keepState && !Flags.onlineMode)
                      {
                        Flags.onlineMode = true;
                        this.context.modeChanged = true;
                      }
                    this.context.routeState = 2;
                    this.pollTask.onRouteReady();
                  }
              }
            else if (command == 6)
              {
                int result;
                if (this.busy)
                  {
                    result = this.context.detour.load(2, data);
                  }
                else
                  {
                    result = this.context.mainRoute.load(2, data);
                  }
                // A result of -6 marks the end of the route data.
                if (result == -6)
                  {
                    if (this.busy)
                      {
                        // During a reroute, abort swaps the detour in, and the same data is then
                        // loaded into the main route.
                        this.abort();
                        this.context.mainRoute.load(2, data);
                      }
                    else
                      {
                        // For example, a length of 5000 with edgePercent 10 gives a threshold of
                        // 5000 * 90 / 100 = 4500.
                        this.threshold = this.context.mainRoute.getLength() * (100 - this.edgePercent) / 100;
                        this.cancelPending();
                        this.context.mainRoute.setComplete(true);
                      }
                  }
              }
            else if (command == 30)
              {
                if (!this.busy)
                  {
                    this.context.mainRoute.load(3, data);
                    int index = 0;
                  }
                else
                  {
                    this.context.detour.load(3, data);
                    int index = 0;
                  }
              }
            else if (command == 36)
              {
                // Part 4 always goes to the main route, even while busy.
                this.context.mainRoute.load(4, data);
                int index = 0;
              }
            else if (command == 33)
              {
                this.start();
                try
                  {
                    super.app.handleEvent(22);
                    // A kind 0 request uses loader mode 0; other kinds use the configured default.
                    int loaderMode = ((Request)record).kind == 0 ? 0 : LoaderConfig.defaultMode;
                    this.pollTask.loader.mode = loaderMode;
                    this.pollTask.loader.loadData(data);
                    super.app.resumeFromState(false);
                    super.app.enqueueWithView(405, this.pollTask.loader);
                  }
                catch (IOException e)
                  {
                    return;
                  }
              }
          }
    }

    private void abort()
    {
        // retry(true) runs while busy is still true, so any startRoute it reaches only records the
        // request and sends nothing.
        this.retry(true);
        Context ctx;
        (ctx = this.context).routeCount = ctx.routeCount + 1;
        this.hooks.renderer.invalidate();
        this.context.trail.reset();
        this.context.position = -100;
        // The detour becomes the main route after the trail and position have been reset. Clearing
        // busy afterwards makes later replies load into the main route again.
        this.context.mainRoute.takeOver(this.context.detour);
        this.busy = false;
        this.context.routeStart = System.currentTimeMillis();
        this.context.destination = this.context.requestTo;
        this.context.routeState = 2;
        this.pollTask.onRouteReady();
    }

    public final void onRequestError(PersistentRecord record, byte code, String message)
    {
        // KeyHandler gets the first chance at the error; if it handles it, no state here changes.
        if (KeyHandler.handleAction(code, record, this))
            return;
        if (record.getTypeId() == 4)
          {
            if (this.pollTask != null)
                this.pollTask.stopPolling();
            // Code -34 marks the session invalid and expired and deactivates view 5.
            if (code == -34)
              {
                Flags.sessionValid = false;
                BaseScreen3 view;
                ((Screen)(view = super.app.getView(5))).setActive(false);
                Flags.sessionExpired = true;
              }
            // A request still in progress returns to its saved state, and a loaded route is
            // dropped to 0.
            if (this.context.routeState == 1)
                this.context.routeState = this.savedState;
            else if (this.context.routeState == 2)
                this.context.routeState = 0;
            // Codes -40 to -42 also force a full reset, which leaves online mode.
            if (code == -40 || code == -41 || code == -42)
                this.reset(true);
            super.app.resumeFromState(false);
            String text = KeyHandler.keyLabel(code, message);
            super.app.showMessage(null, text, 4);
          }
    }

    public final byte getSignal()
    {
        return this.context.gps.getQuality();
    }

    public final void onIdle()
    {
    }

    public final void onRequestDone(PersistentRecord record)
    {
        // A cancelled request only drops the reference, so a late completion does not touch the
        // route.
        if (this.cancelled)
          {
            this.pendingRequest = null;
            return;
          }
        // Completion after commands 17 and 33 is ignored. Any other type 4 completion marks the
        // main route complete, and during a reroute also promotes the detour.
        if (record.getTypeId() == 4 && this.lastCommand != 17 && this.lastCommand != 33)
          {
            this.pendingRequest = null;
            this.context.mainRoute.setComplete(true);
            if (this.busy)
                this.abort();
          }
    }

    public final void checkDisplay()
    {
        // The notice is shown only while the app is on screen.
        if (this.context.hasNotice && super.app.isShown())
            super.app.showMessage(this.context.noticeTitle, this.context.noticeText, 0);
    }

    public final void setMuted(boolean muted)
    {
        this.pollTask.setMuted(muted);
    }

    public final void reset(boolean full)
    {
        this.busy = false;
        this.resumed = false;
        this.cancelPending();
        if (this.pollTask != null)
            this.pollTask.release();
        // Detaches the session from dialog view 101.
        Dialog dialog = (Dialog)super.app.getView(101);
        Dialog dialog2 = dialog;
        Session2 session = null;
        Dialog dialog3 = dialog;
        dialog.session = session;
        // syncState locks the same object again inside this block; Java monitors are reentrant, so
        // this does not deadlock.
        synchronized (this.context.mainRoute)
          {
            this.context.messages = null;
            this.context.routeState = 0;
            if (Flags.onlineMode)
                this.context.locationSource.clear();
            this.hooks.renderer.invalidate();
            this.syncState();
          }
        // Only a full reset in online mode returns to offline, clears waypoints, and resets the
        // pending start to the current location.
        if (full && Flags.onlineMode)
          {
            Flags.onlineMode = false;
            this.context.modeChanged = true;
            this.context.waypoints.clear();
            this.context.pendingFrom = this.context.currentLocation;
          }
    }

    private void syncState()
    {
        // Clears both routes, the trail and polling under the main route's lock; position -100 is
        // also what abort sets.
        synchronized (this.context.mainRoute)
          {
            Context ctx;
            (ctx = this.context).mainRoute.clear(true);
            if (ctx.detour != null)
                ctx.detour.clear(true);
            this.context.trail.reset();
            if (this.pollTask != null)
                this.pollTask.stopPolling();
            this.context.position = -100;
          }
    }

    public final void onShown(boolean back)
    {
        // Phase 0 means the location-waiting dialog was closed: state is restored, the alarm is
        // cancelled, and any request is dropped.
        if (this.phase == 0)
          {
            this.context.routeState = this.savedState;
            Timers.cancel(this.alarm);
            super.app.resumeFromState(true);
            this.cancelPending();
          }
        else if (this.phase == 1)
          {
            // Phase 1 reacts once: the first close marks the request cancelled and shows message
            // 138, and later closes do nothing.
            if (this.cancelled)
                return;
            this.cancelled = true;
            super.app.showMessage(null, Strings.get(138), 3);
            this.interrupted = true;
          }
    }

    public final void onLocation(int x, int y)
    {
        DataSource location = null;
        int[] coords = new int[2];
        try
          {
            // If conversion throws, location stays null and no request is sent.
            Geometry.toMapCoords(x, y, coords);
            (location = new LocationItem((byte) 11)).lat = coords[0];
            location.lon = coords[1];
          }
        catch (Exception e)
          {
            Exception error = e;
            e.printStackTrace();
          }
        if (location != null)
          {
            // A zero threshold turns isOverLimit off until the new route completes. busy routes
            // the replies to the detour.
            this.threshold = 0;
            this.busy = true;
            this.resumed = true;
            // Reroutes from the converted point to the current destination as kind 5; reload true
            // makes startValue use soundLead.
            this.sendRequest(location, this.context.destination, (byte) 5, Flags.onlineMode, true);
            if (super.app.audit != null)
                super.app.audit.record(13);
          }
    }

    private void sendRequest(DataSource from, DataSource to, byte kind, boolean keepState, boolean reload)
    {
        super.app.navigationController.routeKind = kind;
        Buffer buffer = new Buffer();
        // The serialized Context travels with the request as bufferData.
        this.context.writeTo(buffer);
        this.pendingRequest = new Request();
        this.pendingRequest.clientVersion = Flags.clientVersion;
        this.pendingRequest.withTraffic = Flags.trafficFeature && !Flags.trafficOff;
        this.pendingRequest.routeOption = Flags.routeOption;
        this.pendingRequest.kind = kind;
        this.pendingRequest.sessionValid = Flags.sessionValid;
        this.pendingRequest.leadValue = this.hooks.soundLead;
        // A reroute sends soundLead; other requests send minSpeed.
        this.pendingRequest.startValue = reload ? this.hooks.soundLead : this.hooks.minSpeed;
        this.pendingRequest.bandWidth = this.hooks.speedBandWidth;
        this.pendingRequest.bufferData = buffer.data;
        this.pendingRequest.from = from;
        this.pendingRequest.to = to;
        this.pendingRequest.flagItems = super.app.buildFlagItems();
        this.pendingRequest.offset = 0;
        this.pendingRequest.count = 0;
        this.pendingRequest.routeType = Flags.routeType;
        this.pendingRequest.countdown = this.countdown;
        this.pendingRequest.minDelay = this.minDelay;
        this.pendingRequest.keepState = keepState;
        this.pendingRequest.preference = Flags.preference;
        // Clearing cancelled here lets onRequestDone handle this request's completion.
        this.cancelled = false;
        ((PersistentRecord)this.pendingRequest).modified = false;
        super.app.getConnector().send(this.pendingRequest, this, 50);
    }

    public final void requestState(byte kind, byte state, boolean isBusy)
    {
        // The replacement request copies only keepState from the old one; all other fields keep
        // their defaults.
        Request old = this.pendingRequest;
        super.app.getConnector().cancel(this.pendingRequest);
        this.pendingRequest = new Request();
        if (old != null)
            this.pendingRequest.keepState = old.keepState;
        this.pendingRequest.option = kind;
        this.pendingRequest.kind = state;
        // The caller decides whether the replies load into the detour.
        this.busy = isBusy;
        this.resumed = isBusy;
        super.app.getConnector().send(this.pendingRequest, this, 50);
        switch (state)
          {
            case 6: // '\006'
                if (super.app.audit != null)
                    super.app.audit.record(11);
                break;
            default:
                if (super.app.audit != null)
                    super.app.audit.record(10);
                break;
          }
    }

    public final void cancelPending()
    {
        if (this.pendingRequest != null)
          {
            // Setting cancelled makes a completion that is already queued do nothing in
            // onRequestDone.
            this.cancelled = true;
            super.app.getConnector().cancel(this.pendingRequest);
            this.pendingRequest = null;
          }
    }

    public final void updateRequest()
    {
        super.app.getConnector().reschedule(this.pendingRequest, 10);
    }

    public final boolean handleAction(int key)
    {
        boolean consumed = true;
        boolean ready;
        // Key 1 resumes the stored action only if the navigation refresh succeeds; consumed is
        // false then and true in every other case.
        if (key == 1 && (ready = super.app.navigateRefresh(false)))
          {
            consumed = false;
            super.app.resumeFromState(false);
            switch (this.mode)
              {
                case 0: // '\0'
                    this.beginConnect(this.context.pendingFrom, this.context.pendingTo, this.reloading);
                    break;
                case 1: // '\001'
                    this.finish(false, this.reloading);
                    break;
                case 2: // '\002'
                    this.finish(true, this.reloading);
                    break;
              }
          }
        return consumed;
    }

    public final boolean isOverLimit(int value)
    {
        // True when the value is beyond the threshold in either direction and no reroute runs. For
        // example, with threshold 4500, 4600 and -4600 both return true and 4400 returns false.
        if (this.threshold > 0 && (value > this.threshold || -value > this.threshold) && !this.busy)
            return true;
        return false;
    }

    public final void onDelay(int index, int delayMs)
    {
        // The first report sets countdown to 120 and stores the delay; later reports cap countdown
        // at 120 and keep the smallest delay seen.
        if (this.countdown == -1)
          {
            this.countdown = 120;
            this.minDelay = delayMs;
          }
        else
          {
            if (this.countdown > 120)
                this.countdown = 120;
            if (this.minDelay > delayMs)
                this.minDelay = delayMs;
          }
    }

    public int destinationX;
    public int destinationY;
    public boolean guidanceOff;
    public boolean needsCheck;
    public boolean restarted;
    public int resumeState;
    /**
     * -1 stands for no segment yet; onRouteStarted sets it back.
     */
    private int lastSegment = -1;

    public final void enableTurnGuidance(boolean on)
    {
        this.guidanceOff = !on;
    }

    /**
     * True the first time a route segment is reached.
     */
    public final boolean isNewSegment(int segment)
    {
        // Compares only with the previous call. For example, calls with 3, 3, 4, 3 return true,
        // false, true, true.
        boolean isNew = segment != this.lastSegment;
        this.lastSegment = segment;
        return isNew;
    }

    public final void onRouteStarted()
    {
        this.context.routeStart = System.currentTimeMillis();
        // Stores the destination coordinates at route start for later comparison.
        this.destinationX = this.context.destination.lat;
        this.destinationY = this.context.destination.lon;
        this.lastSegment = -1;
    }

    public final void onSegmentChange()
    {
        this.needsCheck = true;
    }

    /**
     * Keeps the position on the route, where a reroute would start from.
     */
    public final void updatePosition(int lat, int lon)
    {
        this.context.currentLocation.lat = lat;
        this.context.currentLocation.lon = lon;
    }

    public final void setDisplayMode(int value)
    {
        // The app refreshes only when the mode actually changes.
        if (this.displayMode != value)
          {
            this.displayMode = value;
            super.app.refresh();
          }
    }


}
