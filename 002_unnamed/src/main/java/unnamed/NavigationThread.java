/*
 * Runs the navigation loop on its own thread: it takes GPS fixes from session.gpsSource, turns
 * each one into route guidance, and pushes the results to the message screen, the canvas, the
 * backlight and sound playback. run is the driver: it copies each new fix into session.fix, calls
 * processState, and then sleeps until just after the next fix is due. processState steps a state
 * machine in session.state: 2 sets up a route session, 3 makes the first guidance pass, 4 keeps
 * guiding, and 5 is entered from a type-32 route event. updateGuidance matches steps against three
 * rotating route lists and fires their events, while handleNoRoute handles the step types that
 * have no route. Almost all shared state sits in the session Context, and route work runs under
 * the session.data lock. waitForStop and the lock monitor make up the stop handshake with the end
 * of run.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * handleAction compares its argument with refreshTimer.id, so it is the callback for the two
 * timers that run schedules with this as listener; runPendingAction and cancelPending let outside
 * code start or cancel the route-start handling.
 */
public final class NavigationThread extends Thread implements NavListener, Stoppable {

    private NavController controller;

    private Context session;

    public RouteRenderer renderer;

    private PolarisMidlet midlet;

    public RouteLayer routeLayer;

    private RouteController routeGuide;

    private MessageScreen display;

    private long lastTimeB;

    private long lastTimeA;

    private static boolean active = false;

    /**
     * Milliseconds left before the next periodic rescan in state 4; run subtracts the wall time
     * between passes, so it can go well below zero while the step is not moving.
     */
    protected int timeoutCounter;

    /**
     * Route index of the last step seen by updateGuidance; it starts at -1 and becomes 0 in state
     * 2, so the first step with another index reloads labels and sound distances.
     */
    private int lastPage;

    /**
     * The route lists rotate by swapping references, not by copying: currentRoute is the one being
     * followed, nextRoute receives fresh findRoute results, and spareRoute holds a prefetched
     * following route.
     */
    private RouteList currentRoute, nextRoute, spareRoute;

    private RouteStep currentStep;

    /**
     * Trigger distance of the last enabled sound event checked in the event loop,
     * Integer.MAX_VALUE if that event's window was not reached, and -1 after a rebuild;
     * prefetching only starts when it is above 100.
     */
    private int lastRouteIndex;

    /**
     * Consecutive type-2 steps outside guide mode; handleNoRoute shows nothing until the fifth
     * one.
     */
    private int idleTicks;

    private int stepIndex;

    /**
     * Consecutive type-6 steps; handleNoRoute stays silent for the first thirteen.
     */
    private int waitTicks;

    /**
     * State-4 passes since the GPS source last reported a nonzero status; reaching ten triggers
     * the one-time alert.
     */
    private int errorTicks;

    /**
     * Consecutive -3 results from findRoute; the fourth one blanks the guidance screen even
     * without forceGuide.
     */
    private int noMatchCount;

    private boolean running;

    /**
     * Number of fixes already taken from the current GPS source; a new fix exists while it is
     * below getFixCount, and it goes back to 0 whenever the source is replaced.
     */
    private int packetIndex;

    private long timer;

    private static final int CANVAS_NONE = 0;
    private static final int CANVAS_COMPASS = 1;
    private static final int CANVAS_MAP = 2;

    private CanvasView canvas;

    /**
     * Records which destination the canvas was set up for, so getCanvas calls setDestination only
     * once; CANVAS_MAP is only ever tested in this class.
     */
    private int canvasState = CANVAS_NONE;

    /**
     * Set when a state-4 canvas pass was not allowed to refresh and took over 1500 ms; it lets a
     * later pass refresh the compass canvas while the queue state is 400.
     */
    private boolean pendingRefresh;

    private boolean redrawRequested;

    private ResourceTable resourceTable;

    private TileCursor tileCursor;

    private boolean hadAlert = false;

    /**
     * Config.defaultState as of the last check; when the config value changes, updateGuidance
     * resets currentRoute before matching, and a value of 0 is passed to findRoute as a flag.
     */
    private byte guideState;

    /**
     * Set once the turn hint has been given in a route session; it is cleared only in state 2.
     */
    private boolean turnSpoken;

    private TimerHandle tickTimer, refreshTimer;

    private boolean arrived = false;

    /**
     * Hysteresis latch for screen mode 4, cleared by rebuildRoutes and when the remaining distance
     * drops to soundOffDistance.
     */
    private boolean pendingSound;

    /**
     * Both distances start at 0 and are set together from the current page's labels: 750/1000
     * normally, 2500/3000 for extended labels.
     */
    private int soundOffDistance;

    private int soundOnDistance;

    /**
     * Smoothed speed on a scale of one tenth of step.speed; every distance that depends on speed
     * is computed as estimate times milliseconds / 1000.
     */
    public int speedEstimate;

    /**
     * Last value passed to setBackLight, so the midlet is called only when the wanted state
     * changes.
     */
    private byte backlightState;

    /**
     * True while good fixes are being counted into session.fixCount; four weak fixes in a row
     * clear it, so the next good fix restarts the count at 1.
     */
    private boolean offRouteFlag;

    /**
     * Set by each updateGuidance call; handleNoRoute reads it to give the turn hint at once when
     * guidance has already run.
     */
    private boolean needsRedraw;

    private int turnCounter;

    /**
     * Monitor for the stop handshake: waitForStop waits on it and run calls notifyAll on it after
     * the loop ends.
     */
    private Object lock = new Object();
    /**
     * Base time added to the length of every sound event in rebuildRoutes, read from the
     * SOUND_TIMING_ZERO_LINE app property with a default of 1200.
     */
    private final int zeroLineMs;
    /**
     * Set by rebuildRoutes and cleared when an image event fires; if it is still set after the
     * event loop, the screen image is removed.
     */
    private boolean imageDirty;
    public final int soundLead;
    public final int minSpeed;
    public final int speedBandWidth;

    /**
     * Only sets up fields; GPS, canvas and timers are created in run. State 0 has no case in
     * processState, so no route work happens until session.state becomes 2.
     */
    public NavigationThread(NavController controller, PolarisMidlet midlet) {
        new StringBuffer(80);
        this.midlet = midlet;
        this.controller = controller;
        session = controller.navigationController;

        session.state = 0;
        running = true;
        lastPage = -1;
        idleTicks = 0;
        noMatchCount = 0;
        packetIndex = 0;
        guideState = Config.defaultState;
        backlightState = (byte) 0;
        renderer = new RouteRenderer();
        String p;
        // A property value that is not a number makes Integer.parseInt throw out of the
        // constructor; a missing property gives the 1200 default.
        p = this.midlet.getAppProperty("SOUND_TIMING_ZERO_LINE");
        zeroLineMs = p != null ? Integer.parseInt(p) : 1200;
        soundLead = Config.soundLead;
        minSpeed = Config.minSpeed;
        speedBandWidth = Config.speedBandWidth;
    }

    /**
     * Any sub-screen except 2 asks for a canvas redraw on the next state-4 pass.
     */
    public final void setDirty(int subScreen) {
        if (subScreen != 2) redrawRequested = true;
    }

    /**
     * Depends on run having assigned canvas and routeGuide; the destination marker is set only on
     * the first call, or after canvasState leaves CANVAS_COMPASS.
     */
    public final CanvasView getCanvas() {
        canvas.setMode(Config.canvasMode);
        if (CANVAS_COMPASS != canvasState) {
            canvas.setDestination(routeGuide.destinationX, routeGuide.destinationY, Tuning.markerStyle, "/i/general/destination.png");
            canvasState = CANVAS_COMPASS;
        }
        canvas.setScale(Config.mapScale);
        return canvas;
    }

    /**
     * Exceptions from building or initialising the layer are swallowed; routeLayer is assigned
     * before init runs.
     */
    private void initTracker() {
        try {
            routeLayer = new RouteLayer();
            routeLayer.init(session.data, true, controller.getStore(true));
            routeLayer.setOptions(Config.routeOptions);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels both timers, then clears running under the lock and waits for run's notifyAll after
     * the loop. If the thread is no longer alive it returns at once, and an interrupt ends the
     * wait early.
     */
    final void waitForStop() {
        Timers.cancel(tickTimer);
        Timers.cancel(refreshTimer);
        if (isAlive()) {
            synchronized (lock) {
                running = false;
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public final void run() {
        // Setup before the loop: the utilities, the navigation view used as routeGuide, the
        // renderer and the canvas. A renderer load failure is ignored, so the loop still starts.
        RouteUtils.init(session.data);
        routeGuide = (RouteController) controller.getView(Config.navigationViewId());
        try {
            renderer.load(session.data);
        } catch (Exception e) {
        }
        // Timer 1 fires every 30 s and saves the tracker position; timer 2 fires every 60 s and
        // raises event 3. Both go to handleAction.
        tickTimer = Timers.schedule(1, this, 30000);
        refreshTimer = Timers.schedule(2, this, 60000);
        canvas = new CanvasView(false);
        canvas.init(session.data, controller.getViewport());
        canvas.setStyle(Config.canvasStyle);
        canvas.setListener(this);

        packetIndex = 0;
        long infoTimeoutMs = 0;
        long lastIdleTimeMs = 0;
        int maxWait;

        maxWait = midlet.getMaxPacketWaitTime();

        while (running) {
            try {
                // Replacing the source: the old reader is closed and the renderer is reset; the
                // first replacement only sets renderReady. packetIndex and maxWait are reset to
                // match the new source.
                if (session.gpsRestart) {
                    if (session.gpsSource != null) {
                        session.gpsSource.close();
                        session.gpsSource = null;
                        if (session.renderReady) {
                            renderer.reset();
                        } else {
                            session.renderReady = true;
                        }
                    }
                    if (Config.simulation) session.gpsSource = new SimulatedGps(session.data);
                    else session.gpsSource = midlet.getGPSReader();
                    if (session.gpsSource != null) session.gpsSource.setPriority(PolarisMidlet.GPS_READER_PRIORITY);
                    packetIndex = 0;
                    maxWait = midlet.getMaxPacketWaitTime();
                    session.gpsRestart = false;
                }

                timer = 0;
                lastTimeB = 0;
                lastTimeA = 0;

                long nowMs = System.currentTimeMillis();
                long deltaMs;

                // New-fix path: the copy holds the session.fix lock so readers never see half a
                // fix. The sleep then aims 1005 ms after the fix timestamp; for example, a fix
                // stamped 10 000 and processed by 10 300 gives a 705 ms sleep.
                if (session.gpsSource != null && packetIndex < session.gpsSource.getFixCount()) {
                    synchronized (session.fix) {
                        packetIndex = session.gpsSource.copyFix(session.fix);
                    }
                    processState();
                    nowMs = System.currentTimeMillis();
                    deltaMs = (session.fix.timestamp + 1005) - nowMs;
                    maxWait = midlet.getMaxPacketWaitTime();
                    lastIdleTimeMs = 0;
                } else {
                    long ageMs;
                    ageMs = nowMs - session.fix.timestamp;
                    // No new fix for maxWait ms: an empty fix stamped now is processed so the
                    // state machine still runs. maxWait then drops to 1000, so later empty passes
                    // come about once a second.
                    if (ageMs >= maxWait) {
                        session.fix.clear();
                        session.fix.timestamp = nowMs;
                        processState();
                        maxWait = 1000;
                    }
                    // With no fix the idle sleep grows by 50 ms per pass, 50, 100 and so on, up to
                    // 500 after ten passes; it goes back to 0 when a fix arrives.
                    if (lastIdleTimeMs < 500) lastIdleTimeMs += 50;
                    deltaMs = lastIdleTimeMs;
                }

                // session and controller.navigationController are the same object, so this is one
                // countdown. GC runs once it reaches -100, or earlier once it is below 0 and at
                // least 300 ms of sleep are available; the GC time is taken from the sleep.
                session.countdown--;
                if (controller.navigationController.countdown < -99 || deltaMs > 300 && controller.navigationController.countdown < 0) {
                    deltaMs = deltaMs - midlet.performGC();
                    controller.navigationController.countdown = 300;
                }
                // Long sleeps are offered to the controller to use; the time it reports is taken
                // off the sleep.
                if (deltaMs > 300) deltaMs = deltaMs - controller.adjustWait((int) deltaMs - 50);

                boolean autoRescanEnabled = Config.periodicRescan || Config.liveUpdates;
                // The rescan fires when the countdown has run out and over 300 ms of sleep remain,
                // or at any time once it is 10 s overdue. It only fires for a moving step;
                // otherwise the counter keeps falling.
                if (autoRescanEnabled && session.state == 4) {
                    long now = System.currentTimeMillis();
                    timeoutCounter -= now - infoTimeoutMs;
                    if ((timeoutCounter <= 0 && deltaMs > 300) || timeoutCounter <= -10000) {
                        if (isMoving(session.step)) {
                            RouteStep step = session.step;
                            now = System.currentTimeMillis();
                            routeGuide.pollTask.apply(step, (byte) 2);
                            // time spent polling shortens the sleep
                            deltaMs -= System.currentTimeMillis() - now;
                            timeoutCounter = Tuning.rescanTimeout;
                        }
                    }
                }
                // Stamped on every pass, whatever the state, so the state-4 countdown only counts
                // time between passes.
                infoTimeoutMs = System.currentTimeMillis();

                // The 50 ms floor also covers negative values, for example when a fix is handled
                // later than 1005 ms after its timestamp.
                if (deltaMs < 50) deltaMs = 50;
                try {
                    Thread.sleep(deltaMs);
                } catch (InterruptedException expected) {
                }
            } catch (Throwable t) {
                // a failed pass still sleeps the shortest time, so a lasting fault does not spin
                try {
                    Thread.sleep(50);
                } catch (InterruptedException expected) {
                }
            }
        }

        // After the loop the timers are cancelled again, for the case where the loop ended without
        // waitForStop, and then waitForStop is woken.
        Timers.cancel(tickTimer);
        Timers.cancel(refreshTimer);
        routeGuide = null;
        synchronized (lock) {
            lock.notifyAll();
        }
    }


    private void processState() {
        // Type 1 counts as a good fix and updates the tracker; weakFixCount++ >= 3 is only true on
        // the fourth weak fix since the last good one.
        if (session.fix.fixType == 1) {
            session.weakFixCount = 0;
            session.tracker.update(session.fix);
            if (offRouteFlag) {
                session.fixCount++;
            } else {
                session.fixCount = 1;
                offRouteFlag = true;
            }
        } else if (session.fix.fixType == 2 && session.weakFixCount++ >= 3) {
            // allow recovery
            offRouteFlag = false;
        }
        // lightState starts at -1: backlight mode 1 means always on, mode 2 means on only in
        // states 1 to 4, and a locked backlight or mode 0 means off. Any other mode leaves -1,
        // which is still passed on if it differs.
        int lightState = -1;
        if (!controller.isBacklightLocked() && Config.backlightMode != 0) {
            if (Config.backlightMode == 1) {
                lightState = 1;
            } else if (Config.backlightMode == 2) {
                lightState = (session.state > 0 && session.state < 5) ? 1 : 0;
            }
        } else {
            lightState = 0;
        }
        if (lightState != backlightState) {
            midlet.setBackLight((byte) lightState);
            backlightState = (byte) lightState;
        }
        boolean hadError = false;
        // All route and renderer work holds the session.data lock; in state 5 the simulator's 10 s
        // sleep happens inside it too.
        synchronized (session.data) {
            renderer.update(session.fix, session.step);
            if (session.step.type == 1 || session.step.type == 4) {
                // Weighted average of one part new and three parts old: (speed + 5) / 10 rounds
                // step.speed to tens. For example, speed 200 with an estimate of 0 gives (20 + 0)
                // * 10 + 5 = 205, then 20, then 5; with an estimate of 20 the result stays 20.
                speedEstimate = ((((session.step.speed + 5) / 10) + (speedEstimate * 3)) * 10 + 5) / 10 / 4;
            }
            // An interruption cancels guidance work; from state 1 the saved resumeState is
            // restored if it is 4 or more, and otherwise everything returns to state 0 with the
            // guide reset.
            if (routeGuide != null && routeGuide.interrupted) {
                routeGuide.interrupted = false;
                routeGuide.cancelled = true;
                routeGuide.cancelPending();
                if (session.state == 1 && routeGuide.resumeState >= 4) session.state = routeGuide.resumeState;
                else session.state = 0;
                if (session.state == 0) {
                    routeGuide.reset(true);
                    controller.resumeFromState(false);
                    controller.isStateQueued(300);
                } else {
                    controller.resumeFromState(true);
                }
            }

            switch (session.state) {

                // Setup waits until the data is loaded and no source change is pending, so a
                // broken state 2 simply repeats on the next pass.
                case 2: {
                    if (!session.data.isLoaded() || session.gpsRestart) break;
                    timeoutCounter = Tuning.rescanTimeout;
                    session.lastStep = new RouteStep();
                    idleTicks = 0;
                    stepIndex = 0;
                    waitTicks = 0;
                    errorTicks = 0;
                    noMatchCount = 0;
                    resourceTable = new ResourceTable();
                    tileCursor = new TileCursor();
                    currentRoute = new RouteList();
                    nextRoute = new RouteList();
                    spareRoute = new RouteList();
                    currentStep = new RouteStep();
                    lastRouteIndex = -1;
                    display = session.route;
                    initTracker();
                    needsRedraw = false;
                    turnSpoken = false;
                    lastPage = 0;
                    resetRoute(currentRoute);
                    resetRoute(nextRoute);
                    resetRoute(spareRoute);
                    session.bufferReady = false;
                    session.bufferLength = 0;
                    display.clear();
                    pendingSound = false;
                    if (!routeGuide.resumed) canvas.showCommand((String) null);
                    RouteUtils.reset();
                    // The simulator is restarted and polled up to ten times at 500 ms, so at most
                    // about 5 s, to get a first fix before guidance starts.
                    if (Config.simulation) {
                        ((SimulatedGps) session.gpsSource).restart();

                        // wait for the simulator's first fix
                        for (int i = 0; i < 10; i++) {
                            if (packetIndex < session.gpsSource.getFixCount()) {
                                synchronized (session.fix) {
                                    packetIndex = session.gpsSource.copyFix(session.fix);
                                    break;
                                }
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e1) {
                            }
                        }
                    }
                    int latPos = 0, lonPos = 0;
                    // Destination types 11 and 12 carry their own coordinates; every other type is
                    // looked up by id in a resource table and converted. If the read or conversion
                    // fails, the coordinates stay 0, 0.
                    if (session.destination.type != 12 && session.destination.type != 11) {
                        int resId = session.data.getDestinationId();
                        ResourceTable rt = new ResourceTable();
                        if (1 == session.data.readTable(resId, rt)) {
                            int[] coords = RouteUtils.resolve(rt, resId > 0, session.data.getDestinationMode());
                            int[] out = new int[2];
                            try {
                                RouteUtils.convert(coords[0], coords[1], out);
                                latPos = out[0];
                                lonPos = out[1];
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        latPos = session.destination.lat;
                        lonPos = ((CoordinateDestination) session.destination).lon;
                    }
                    renderer.setDestination(latPos, lonPos, soundLead, minSpeed, speedBandWidth,
                            session.navMode == 1 || session.navMode == 2);
                    arrived = false;
                    session.state = 3;
                    break;
                }

                // First guidance pass, with forceGuide true. Type-5 steps are skipped and the
                // state stays 3; moving to 4 needs a pass with no error and no interruption, and
                // it sets arrived so that processPending runs once.
                case 3: {
                    int type = session.step.type;
                    if (type != 5) {
                        display.reset();
                        lastTimeB = 0;
                        if (isMoving(session.step)) {
                            canvas.clear();
                            updateGuidance(display, session.step, true, true);
                        } else {
                            hadError = !handleNoRoute(display, session.step, true);
                        }
                        if (!hadError) {
                            updateMotion(session.step, display);
                            updateRouteInfo(display);
                            if (!routeGuide.interrupted) {
                                arrived = true;
                                session.state = 4;
                            }
                        }
                    }
                    break;
                }

                case 4: {
                    // A nonzero source status arms hadAlert and resets errorTicks; on the tenth
                    // pass after that without one (errorTicks++ > 8), event 13 and message 76 are
                    // shown once.
                    if (session.gpsSource != null && session.gpsSource.getStatus() != 0) {
                        hadAlert = true;
                        errorTicks = 0;
                    } else if (errorTicks++ > 8) {
                        if (hadAlert) {
                            controller.handleEvent(13);
                            controller.showMessage(null,
                                    Messages.get(76),
                                    2);
                            hadAlert = false;
                        }
                        errorTicks = 0;
                    }
                    display.reset();
                    display.waitingForFix = false;
                    display.waitingForRoute = false;
                    if (isMoving(session.step)) {
                        updateGuidance(display, session.step, true, false);
                        // The poll task's distance follows the step only while moving, for use by
                        // the periodic rescan in run.
                        routeGuide.pollTask.distance = session.step.distance;
                    } else {
                        hadError = !handleNoRoute(display, session.step, false);
                    }
                    if (!hadError) {
                        updateMotion(session.step, display);
                        updateRouteInfo(display);
                    }
                    break;
                }

                case 5: {
                    // In simulation the route restarts after 10 s: it reconnects to the resume
                    // target if the guide was resumed, and otherwise goes back to state 2. Without
                    // simulation the state stays 5 and only the mute changes.
                    boolean guiActive = controller.getQueueState() == Config.navigationViewId();
                    if (Config.simulation) {
                        if (guiActive) {
                            routeGuide.setMuted(false);
                        }
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException ignore) {
                        }
                        if (session.state == 5) {
                            if (routeGuide.resumed) {
                                boolean simulated = Config.simulation;
                                routeGuide.reset(false);
                                routeGuide.connect(session.resumeTarget, session.resumeFlags, simulated);
                            } else {
                                session.state = 2;
                            }
                        }
                    } else {
                        if (guiActive) {
                            routeGuide.setMuted(true);
                        }
                    }
                    break;
                }

                default:
                    break;
            }

        }

        // Canvas refresh rules: outside queue state 400 a refresh is always allowed; in 400 it is
        // allowed only for the compass with pendingRefresh set, and never on the arrival pass.
        // Whether this pass refreshed is stored in redrawRequested for the next pass.
        if (session.state == 4) {
            timer = System.currentTimeMillis();
            if (redrawRequested || canvasState == CANVAS_MAP) pendingRefresh = false;
            boolean refreshAllowed = false;
            if (controller.getQueueState() != 400) refreshAllowed = true;
            else if (canvasState == CANVAS_COMPASS) refreshAllowed = pendingRefresh;
            if (arrived && canvasState == CANVAS_COMPASS) refreshAllowed = false;
            if (canvasState != CANVAS_MAP) {
                if (canvasState == CANVAS_COMPASS && routeGuide.getSignal() != 2) {
                    canvas.update(session.step, false, refreshAllowed);
                }
            }
            redrawRequested = refreshAllowed;
            timer = System.currentTimeMillis() - timer;
            // Only a blocked pass that took more than 1500 ms marks a refresh as pending; a
            // request or map mode clears it at the start of the next state-4 pass.
            if (!refreshAllowed && timer > 1500) pendingRefresh = true;
        }

        // processPending runs only on the pass where state 3 moved to 4; every other pass calls
        // controller.refresh.
        if (arrived) {
            arrived = false;
            processPending();
        } else {
            controller.refresh();
        }

        if (routeGuide != null && routeGuide.pollTask != null) {

            // Each poll-task flag stays set until handleEvent returns true, so a failed event is
            // tried again on every pass.
            if (routeGuide.pollTask.statusPending) {
                routeGuide.pollTask.statusPending = !controller.handleEvent(27);
            }
            if (routeGuide.pollTask.mapPending) {
                routeGuide.pollTask.mapPending = !controller.handleEvent(28);
            }
            if (routeGuide.pollTask.layerPending) {
                routeGuide.pollTask.layerPending = !controller.handleEvent(40);
            }
            if (routeGuide.pollTask.flushPending) {
                routeGuide.pollTask.flush();
            }
            if (routeGuide.pollTask.closePending) {
                routeGuide.pollTask.close();
            }
        }
    }

    /**
     * An error message is shown as a link and stops here, so onRouteStarted is not called.
     * Otherwise the navigation view is put back in the queue: first if there is text to show, or
     * at the end if not.
     */
    private void processPending() {
        controller.resumeFromState(false);
        String err = controller.popErrorMessage();
        if (err != null) {
            controller.showLink(err, this);
            return;
        }
        boolean needsReroute = false;
        int viewId = Config.navigationViewId();
        if (session.pendingText != null) {
            if (!controller.isStateActive(viewId)) needsReroute = true;
        } else {
            if (!controller.isStateQueued(viewId)) needsReroute = true;
        }
        if (needsReroute) {
            routeGuide.restarted = true;
            routeGuide.needsCheck = true;
            controller.clearQueue(false);
            if (session.pendingText != null) {
                controller.queueActionFirst(viewId);
            } else {
                controller.enqueueAction(viewId);
            }
        }
        if (session.pendingText != null) {
            controller.showMessage(null, session.pendingText, 0);
            session.pendingText = null;
        }
        routeGuide.onRouteStarted();
    }

    /**
     * Types 1 and 4 are the moving steps; they also decide when speedEstimate is updated and when
     * updateGuidance runs instead of handleNoRoute.
     */
    private static boolean isMoving(RouteStep step) {
        if (!((step.type == 1) || (step.type == 4)))
            return false;
        return true;
    }

    /**
     * Matches the step against currentRoute, or failing that the prefetched spare or a new
     * findRoute result. It then fires the route's events that are in range and sets the screen's
     * distance, progress, heading and mode. A -3 status blanks the screen, and -1, -2 or -4 return
     * before any event is handled.
     */
    private void updateGuidance(MessageScreen screen, RouteStep step, boolean guideMode, boolean forceGuide) {
        needsRedraw = true;
        turnCounter = 0;
        idleTicks = 0;
        idleTicks = 0;
        stepIndex = 0;
        waitTicks = 0;
        session.lastStep.copyFrom(step);

        // Near the end of the last leg, within 1200 of it, each pass sends the position to the
        // guide.
        if (!routeGuide.guidanceOff) {
            int remaining = step.distance - currentRoute.endDistance;
            if (currentRoute.lastLeg && remaining < 1200) routeGuide.updatePosition(step.lat, step.lon);
        }
        // A new route index is logged and passed to the tracker; its labels set the label text and
        // choose the sound hysteresis distances. If the labels cannot be read, the label becomes
        // null and the distances keep their old values.
        if (lastPage != step.routeIndex) {
            session.segmentLog.record(step.routeIndex);
            lastPage = step.routeIndex;
            if (routeGuide.isNewSegment(lastPage)) {
                routeGuide.updatePosition(step.lat, step.lon);
            }
            routeGuide.pollTask.tracker.setIndex(lastPage);
            String label = null;
            ResourceItem extraPart = null;
            if (session.data.readLabels(lastPage, resourceTable) == 1) {
                ResourceItem item = StepLabels.find(resourceTable);
                if (item != null && item.kind == 1 && (extraPart = resourceTable.get(2)) != null && extraPart.textRef == -1) {
                    extraPart = null;
                }
                label = StepLabels.build(item, extraPart, null);
                if (StepLabels.isExtended(resourceTable)) {
                    soundOffDistance = 2500;
                    soundOnDistance = 3000;
                } else {
                    soundOffDistance = 750;
                    soundOnDistance = 1000;
                }
            }
            screen.setLabel(label);
        }
        int status = 0;
        if (guideState != Config.defaultState) {
            resetRoute(currentRoute);
            guideState = Config.defaultState;
        }
        // A reset request skips the spare and forces a fresh findRoute. The spare is used only
        // when the step fits it; the swap makes it current, and rebuildRoutes then clears the old
        // current route.
        boolean unmatched = !routeLayer.matches(step, currentRoute);
        if (unmatched || session.resetRequested) {
            if (routeLayer.matches(step, spareRoute) && !session.resetRequested) {
                RouteList swap = currentRoute;
                currentRoute = spareRoute;
                spareRoute = swap;
                rebuildRoutes();
                status = 1;
            } else {
                if (session.resetRequested) session.resetRequested = false;
                // On success with an unmatched step, the parent tile of the old route's last
                // segment is compared with the parent of the current page's tile; a different
                // parent signals a segment change before the lists swap.
                status = routeLayer.findRoute(step, currentRoute, nextRoute, guideState == 0, true, 111);
                if (status == 1) {
                    if (unmatched) {
                        int n = 0;
                        if (currentRoute.segmentCount > 0) n = currentRoute.segmentCount - 1;
                        if (session.data.readTile(currentRoute.segments[n], tileCursor) == 1) {
                            int tile = tileCursor.parentId;
                            if (lastPage != tile && session.data.readTile(lastPage, tileCursor) == 1) {
                                if (tileCursor.parentId != tile) routeGuide.onSegmentChange();
                            }
                        }
                    }
                    RouteList swap = currentRoute;
                    currentRoute = nextRoute;
                    nextRoute = swap;
                    rebuildRoutes();
                }
            }
        }

        if (status == -3) {
            // -3 is shown at once on a forced pass, otherwise on the fourth one in a row; any
            // other status resets the count.
            if (forceGuide || ++noMatchCount >= 4) {
                screen.setProgress(-1);
                screen.setMessage((String) null);
                screen.setImage((Image) null);
                screen.setRange(0, -1);
                screen.setMode((byte) 4);
                screen.setDistance(step.distance);
                screen.setHeading(step.heading);
            }
            return;
        } else noMatchCount = 0;
        if (status == -4) return;

        if (status != -1 && status != -2) {
            RouteList route = currentRoute;
            boolean rangeShown = false;
            for (int ix = 0; ix < route.size; ix++) {
                RouteEvent event = route.events[ix];
                if (event.enabled) {
                    boolean cond = false;
                    // trigger stays Integer.MAX_VALUE unless the step is inside the window, which
                    // decides the lastRouteIndex value below.
                    int trigger = Integer.MAX_VALUE;
                    int start = event.startDist;
                    // For sound events both window edges move out by the distance covered while
                    // the clip plays: with a start of 500, a 3000 ms clip and an estimate of 20,
                    // the start becomes 500 + 60 = 560.
                    if (event.startDist < Integer.MAX_VALUE && event.type == 2) {
                        start += event.duration * speedEstimate / 1000;
                    }
                    if (step.distance <= start) {
                        int end = event.endDist;
                        if (event.endDist > Integer.MIN_VALUE && event.type == 2) {
                            end += event.duration * speedEstimate / 1000;
                        }
                        if (step.distance >= end && (trigger = triggerDistance(event)) >= step.distance) cond = true;
                    }
                    if (event.type == 2) lastRouteIndex = trigger;
                    if (cond) {
                        boolean flag = true;
                        if (event.type == 64) {
                            imageDirty = false;
                            Image image = null;
                            int ref = event.imageRef;
                            ResourceItem item;
                            ResourceTable rt = new ResourceTable();
                            if ((ref != 0) && (session.data.readLabels(ref, rt) == 1)) {
                                if ((item = rt.get(event.imageIndex)) != null) {
                                    if (item.imageRef != -1) image = item.getImage();
                                }
                            }
                            display.setImage(image);
                        } else if (event.type == 1) {
                            display.setMessage(event.text);
                        } else if (event.type == 2) {
                            // Another sound event reachable before this clip would finish competes
                            // with it: a lower or equal order yields, being disabled within the
                            // same group or skipped once across groups. A higher order disables
                            // same-group rivals and keeps checking.
                            int reach = event.type == 2 ? step.distance - event.duration * speedEstimate / 1000 : step.distance;
                            for (int ix2 = 0; ix2 < route.size; ix2++) {
                                RouteEvent other = route.events[ix2];
                                if (other.enabled && other.type == event.type && other != event
                                        && triggerDistance(other) >= reach) {
                                    boolean sameGroup = event.group == other.group;
                                    if (event.order <= other.order) {
                                        if (sameGroup) {
                                            event.enabled = false;
                                        } else {
                                            event.skip = true;
                                        }
                                        break;
                                    }
                                    if (sameGroup) other.enabled = false;
                                }
                            }
                            // A skipped or unplayable event stays enabled, so it is tried again on
                            // the next pass. A played one is copied into the session buffer with
                            // its sound count.
                            if (event.skip) {
                                flag = false;
                                event.skip = false;
                            } else if (event.enabled) {
                                if (controller.canPlayAudio()) {
                                    controller.playSoundArray(event.sounds, event.soundCount, event.duration);
                                    session.bufferLength = event.soundCount;
                                    System.arraycopy(event.sounds, 0, session.buffer, 0, session.bufferLength);
                                    session.bufferReady = true;
                                } else {
                                    flag = false;
                                }
                            }
                        } else if (event.type == 4) {
                            canvas.showCommand(event.command);
                        } else if (event.type == 8) {
                            display.setRange(event.x, event.y);
                            rangeShown = true;
                        } else if (event.type == 32) {
                            session.state = 5;
                            session.lastCommandTime = System.currentTimeMillis();
                        }
                        // A fired event is disabled, together with every earlier event of the same
                        // type whose baseDistance is larger.
                        if (flag) {
                            event.enabled = false;
                            // events of the same type placed before this one are superseded
                            for (int ix2 = 0; ix2 < route.size; ix2++) {
                                if (route.events[ix2] == event) break;
                                if (route.events[ix2].type == event.type && route.events[ix2].baseDistance > event.baseDistance)
                                    route.events[ix2].enabled = false;
                            }
                        }
                    } else {
                        // rangeShown is only set by a type-8 event fired earlier in this pass; a
                        // later type-8 event that did not fire then supplies the image id if none
                        // is set.
                        if (rangeShown && event.type == 8) {
                            if (display.getImageId() == -1) {
                                display.setImageId(event.x);
                            }
                        }
                    }
                }
            }
            if (imageDirty) {
                imageDirty = false;
                display.setImage((Image) null);
            }
            // prefetch the following route while the current one still has room
            if (spareRoute.size <= 0 && lastRouteIndex > 100 && ((step.distance - currentRoute.endDistance) > 100) && (currentRoute.startDistance - step.distance) > 100) {
                int length = -1;
                int offset = -1;
                int g;
                g = session.data.readTile(currentRoute.segments[currentRoute.segmentCount - 1], tileCursor);
                if (g == 1) {
                    if (currentRoute.startOffset != -1 && currentRoute.startOffset != StepLabels.index(session.data, tileCursor)) {
                        offset = currentRoute.startOffset + 1;
                        length = tileCursor.length - offset;
                    } else if (tileCursor.parentId == 0) {
                        offset = currentRoute.startOffset;
                        length = tileCursor.length - offset;
                    } else {
                        g = session.data.readTile(tileCursor.parentId, tileCursor);
                        if (g == 1) {
                            offset = 0;
                            length = tileCursor.length;
                        }
                    }
                }
                if (g == 1) {
                    currentStep.type = 1;
                    currentStep.routeIndex = tileCursor.segmentId;
                    currentStep.offset = offset;
                    currentStep.distance = length;
                }
                if (g != 1 || routeLayer.findRoute(currentStep, currentRoute, spareRoute, guideState == 0, true, 111) != 1) {
                    resetRoute(spareRoute);
                }
            }
            // With no image id, the first type-8 event of nextRoute is used, then that of
            // spareRoute, and otherwise -1.
            if (display.getImageId() == -1) {
                boolean found = false;
                for (int ij = 0; ij < nextRoute.size; ij++) {
                    if (nextRoute.events[ij].type == 8) {
                        display.setImageId(nextRoute.events[ij].x);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (int ij = 0; ij < spareRoute.size; ij++) {
                        if (spareRoute.events[ij].type == 8) {
                            display.setImageId(spareRoute.events[ij].x);
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) display.setImageId(-1);
            }

            screen.setMode((byte) 0);
            if (session.state == 5) {
                screen.setDistance(0);
                screen.setProgress(0);
                screen.setHeading(0);
                return;
            }
            screen.setDistance(step.distance);
            // Progress is the distance left before the current route's end, never below 0.
            int dl = step.distance - currentRoute.endDistance;
            if (dl < 0) dl = 0;
            screen.setProgress(dl);
            screen.setHeading(step.heading);
            // Hysteresis: mode 4 turns on once more than soundOnDistance is left and stays on down to
            // soundOffDistance. With 750/1000 it turns on at 1001 and holds until 750. On the last leg
            // it stays on.
            if ((pendingSound && dl > soundOffDistance) || (!pendingSound && dl > soundOnDistance) || currentRoute.lastLeg) {
                if (!pendingSound) {
                    pendingSound = true;
                }
                screen.setMode((byte) 4);
            }
            // Because the test above uses > and this one uses <=, a pass at exactly dl 750 with
            // the 750/1000 pair leaves mode 0 and clears the latch.
            if (pendingSound && dl <= soundOffDistance) {
                if (!currentRoute.lastLeg) pendingSound = false;
            }
        }
    }

    /**
     * Error layout: mode 3 with the given title, and every other field set to its -1 or empty
     * value.
     */
    private static void showError(MessageScreen mscreen, String label) {
        mscreen.setMode((byte) 3);
        mscreen.setTitle(label);
        mscreen.setDistance(-1);
        mscreen.setHeading(-1);
        mscreen.setLabel("");
        mscreen.setProgress(-1);
        mscreen.setMessage("");
        mscreen.setRange(-1, -1);
    }

    /**
     * Returns false to show nothing on this pass; the caller then skips the motion and route info,
     * and state 3 does not move on. Counters debounce the step types: type 2 outside guide mode
     * needs five steps in a row, and type 6 needs fourteen.
     */
    private boolean handleNoRoute(MessageScreen mscreen, RouteStep step, boolean guideMode) {
        noMatchCount = 0;
        if ((step.type == 2) && !guideMode) {
            idleTicks++;
            if (idleTicks < 5) {
                return false;
            }
        } else if (step.type != 6) {
            idleTicks = 0;
        }
        if ((step.type == 3) && !guideMode) {
            stepIndex++;
            if (stepIndex < 1) {
                return false;
            }
        } else if (step.type != 6) {
            stepIndex = 0;
        }
        if (step.type == 6) {
            if (waitTicks++ <= 12) {
                return false;
            }
            // After that delay, a nonzero source status shows waiting-for-fix outside guide mode
            // (unless routeInfo status is 3), and otherwise error 540. A zero status shows error
            // 76 only in guide mode or once errorTicks is above 8.
            if (session.gpsSource != null && session.gpsSource.getStatus() != 0) {
                if (!guideMode && session.routeInfo.getStatus() != 3) mscreen.waitingForFix = true;
                else showError(mscreen, Messages.get(540));
            } else if (errorTicks > 8 || guideMode) {
                showError(mscreen, Messages.get(76));
                errorTicks = 0;
            }
        } else waitTicks = 0;

        switch (step.type) {
            case 2: {
                int rel;
                mscreen.setMode((byte) 2);
                mscreen.setDistance(-1);
                mscreen.setHeading(-1);
                mscreen.setRange(-1, -1);
                mscreen.setLabel("");
                mscreen.setTitle("");
                mscreen.setProgress(step.rank);
                // Turns the target bearing into one relative to the heading: target 10 and heading
                // 350 give -340, then 20.
                rel = step.targetAngle - step.angle;
                if (rel < 0) rel += 360;
                mscreen.setDirection(rel);
                mscreen.setMessage(Messages.get(535));
                break;
            }
            case 3: {
                int rel;
                // With turn hint mode 0 the hint is given once per route session. If guidance has
                // already run it is given at once; otherwise up to five passes are held back. Both
                // paths skip drawing the turn screen on that pass.
                if ((Config.turnHintMode == 0) && !turnSpoken && (needsRedraw || turnCounter < 5)) {
                    routeGuide.enableTurnGuidance(true);
                    if (!needsRedraw) {
                        turnCounter++;
                        return false;
                    }
                    turnSpoken = true;
                    turnCounter = 0;
                    break;
                }
                // A target code of 0 has no target to point at, so error 538 is shown instead of
                // the turn screen.
                if (step.targetCode == 0) {
                    showError(mscreen, Messages.get(538));
                    break;
                }
                mscreen.setMode((byte) 1);
                mscreen.setDistance(-1);
                mscreen.setHeading(-1);
                mscreen.setRange(-1, -1);
                mscreen.setLabel("");
                mscreen.setTitle("");
                mscreen.setProgress(step.rank);
                rel = step.targetAngle - step.angle;
                if (rel < 0) rel += 360;
                mscreen.setDirection(rel);
                String label = null;
                ResourceItem f;
                if (session.data.readLabels(step.targetCode, resourceTable) == 1 && StepLabels.isExtended(resourceTable)
                        && (f = resourceTable.get(1)) != null && f.textRef != -1) {
                    label = f.getText();
                }
                String turnText;
                if (label != null && !label.equals("")) {
                    turnText = Messages.format(537, "<target>", label);
                } else turnText = Messages.get(536);
                mscreen.setMessage(turnText);
                break;
            }
            case 5:
                if (!guideMode && session.routeInfo.getStatus() != 3) {
                    mscreen.waitingForRoute = true;
                    break;
                }
                showError(mscreen, Messages.get(539));
                break;
            default:
                break;
        }
        // Every path that reaches here clears the current route and the session sound buffer, so
        // the next moving step must match again.
        resetRoute(currentRoute);
        return true;
    }

    /**
     * Runs on each newly installed currentRoute: it sets each sound event's play time in ms and
     * adds it to any leadTime, sets imageDirty, and clears next and spare.
     */
    private void rebuildRoutes() {
        pendingSound = false;
        RouteList route = currentRoute;
        int i = 0;
        Speeds speeds = Engine.getInstance().getSpeeds();
        while (i < route.size) {
            if ((route.events[i].type == 2)) {
                int currentMs = zeroLineMs;
                int j = 0;
                while (j < route.events[i].soundCount) {
                    int param = route.events[i].sounds[j];
                    // A top byte of zero marks a plain code timed by speeds.lookup; any other top
                    // byte counts as a 2000 ms clip unless kind 1 names a resource with a known
                    // duration. For example, 0x01030010 gives kind 1, index 3 and record 16.
                    if ((param & -16777216) == 0) {
                        currentMs = currentMs + speeds.lookup(param);
                    } else {
                        // packed reference: kind in the top byte, item index, record id
                        int clipMs = 2000;
                        if (param >> 24 == 1) {
                            int index = param >> 16 & 0xff;
                            int recordId = param & 0xffff;
                            ResourceTable rt = new ResourceTable();
                            ResourceItem item;
                            int length;
                            if (controller.navigationController.data.readLabels(recordId, rt) == 1 && (item = rt.get(index)) != null
                                    && (length = item.getDuration()) != -1) {
                                clipMs = (length * Tuning.durationScale + Tuning.durationOffset) / 1000;
                            }
                        }
                        currentMs += clipMs;
                    }
                    j++;
                }
                route.events[i].duration = currentMs;
                if ((route.events[i].leadTime != -1)) {
                    route.events[i].leadTime = route.events[i].leadTime + currentMs;
                }
            }
            i++;
        }

        imageDirty = true;
        lastRouteIndex = -1;
        resetRoute(nextRoute);
        resetRoute(spareRoute);
    }

    /**
     * Returns the larger of two distances: the base distance plus the distance covered while a
     * sound plays, or the lead time's distance plus extraDistance. For example, base 300 with a
     * 2500 ms clip at estimate 20 gives 350; lead 5000 with extra 40 gives 140; the result is 350.
     */
    private int triggerDistance(RouteEvent event) {
        int reach = 0;
        if ((event.type == 2)) {
            if ((event.duration != -1)) reach = speedEstimate * event.duration / 1000;
        }
        int epd = event.baseDistance + reach;
        reach = 0;
        if ((event.leadTime != -1)) {
            reach = event.leadTime * speedEstimate / 1000 + event.extraDistance;
        }
        if ((epd > reach)) return epd;
        return reach;
    }

    private void updateMotion(RouteStep step, MessageScreen mscreen) {
        mscreen.setAngle(step.angle);
        mscreen.setSpeed(step.speed);
        mscreen.setFixStatus(session.fix.quality);
    }

    /**
     * Clears the list and every event slot, and also the session's sound buffer, which is why
     * every route reset drops a pending replay.
     */
    private void resetRoute(RouteList route) {
        route.reset();
        int i = 0;
        while (i < route.events.length) {
            route.events[i].reset();
            i++;
        }
        session.bufferReady = false;
        session.bufferLength = 0;
    }

    private void updateRouteInfo(MessageScreen mscreen) {
        // Holds the routeInfo lock while the screen takes the info.
        synchronized (session.routeInfo) {
            mscreen.setRouteInfo(session.routeInfo);
        }
    }

    public final boolean handleAction(int msgType) {
        // The refresh timer raises event 3; any other id, meaning the 30 s tick, saves the tracker
        // position to the config when it has changed.
        if (msgType == refreshTimer.id) controller.handleEvent(3);
        else {
            if (Config.lastPosition.x != session.tracker.x || Config.lastPosition.y != session.tracker.y) {
                Config.lastPosition.copyFrom(session.tracker);
                Config.positionChanged = true;
            }
        }
        return true;
    }

    public final void runPendingAction() {
        processPending();
    }

    /**
     * Resets the guide fully; isStateQueued(300) is called as in processState's interrupt path,
     * and its result is not used.
     */
    public final void cancelPending() {
        routeGuide.reset(true);
        controller.isStateQueued(300);
    }
}
