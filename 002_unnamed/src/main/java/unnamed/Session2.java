package unnamed;

/**
 * View 402, the guidance poll task of the route screen: the state of the route being followed,
 * the guidance commands and what the navigation loop still has to do (the pending flags).
 */
public class Session2 extends BaseScreen3 {
	public int code;
	public boolean extended;
	public int distance;
	public boolean statusPending;
	public boolean mapPending;
	public boolean layerPending;
	public boolean flushPending;
	public boolean closePending;
	public ServerDataLoader loader;
	public ServerDataLoader dataLoader;
	public Timeout tracker = new Timeout();
	private RouteController listener;
	private boolean polling;
	private boolean routing;
	private boolean muted;
	private byte level;
	private int held = -1;
	private RouteStep lastStep = new RouteStep();
	private long readyTime;

	public Session2(int id, NavController host) {
		super(id, host);
		loader = dataLoader = (ServerDataLoader) host.getView(405);
	}

	public final void setListener(RouteController l) {
		listener = l;
	}

	public final void activate() {
		polling = true;
	}

	public final void suspend() {
		polling = false;
	}

	public final void stopPolling() {
		polling = false;
		statusPending = mapPending = layerPending = false;
	}

	public final void release() {
		stopPolling();
		closePending = true;
	}

	public final void setLevel(byte l) {
		level = l;
	}

	public final void onRouteReady() {
		readyTime = System.currentTimeMillis();
		// the navigation loop prepares the guidance once the route is loaded
		host.navigationController.state = 2;
		routing = true;
		// the close asked for with the route this one replaces is dropped
		closePending = false;
		statusPending = mapPending = true;
	}

	public final boolean isRouting() {
		return routing;
	}

	public final void setMuted(boolean on) {
		muted = on;
	}

	/**
	 * Takes the step of the navigation loop; kind 2 comes from live updates. A step off the
	 * ready route (type 4) asks for a new route from the position, and on it the route is asked
	 * for again from the position once the server's refresh interval has passed.
	 */
	public final void apply(RouteStep step, byte kind) {
		lastStep.copyFrom(step);
		if (routing && listener != null && host.navigationController.routeState == 2) {
			if (step.type == 4) {
				listener.retry(false);
			} else if (System.currentTimeMillis() - readyTime >= AppSettings.refreshInterval) {
				readyTime = System.currentTimeMillis();
				listener.retry(true);
			}
		}
		if (polling && kind == 2)
			layerPending = true;
	}

	/**
	 * Runs the guidance command: the whole route (400) or the way ahead (401) on the map, the
	 * server's traffic on the route as its pages (403), or the server's texts of the route: its
	 * summary (101), all of them (404, 800).
	 */
	public final void flush() {
		flushPending = false;
		Context ctx = host.navigationController;
		if (code == 400 || code == 401) {
			((GameController) host.getView(500)).setRoute(code == 400 ? 1 : 3, ctx.lastStart, ctx.destination);
		} else if (code == 403) {
			listener.requestState((byte) 0, (byte) 7, false);
		} else if (ctx.messages != null && ctx.messages.length > 0) {
			String[] texts = (code == 101) ? new String[] { ctx.messages[0] } : ctx.messages;
			host.showMessageList(Messages.text(code == 101 ? 341 : code == 404 ? 402 : 394), texts, 0);
		}
	}

	public final void close() {
		closePending = false;
		routing = false;
	}

	public final void sendCommand(int command) {
		code = command;
		flushPending = true;
	}

	/**
	 * Plays the last maneuver's prompt again.
	 */
	public final void togglePlayback() {
		Context ctx = host.navigationController;
		if (ctx.bufferReady && host.canPlayAudio())
			host.playSoundArray(ctx.buffer, ctx.bufferLength, 0);
	}

	/**
	 * Ends the guidance and leaves its screen.
	 */
	public final void stopRoute() {
		routing = false;
		listener.stop();
		synchronized (host.navigationController.mainRoute) {
			host.navigationController.state = 0;
			listener.reset(false);
		}
		host.popQueue();
	}

	public final void resumeRoute() {
		routing = true;
		statusPending = true;
	}

	/**
	 * Switches the guidance colours between day and night.
	 */
	public final void clearRoute() {
		Config.nightMode = !Config.nightMode;
		Config.settingsChanged = true;
	}

	/**
	 * Asks for the route again from the position.
	 */
	public final void refreshRoute() {
		if (routing && host.navigationController.routeState == 2)
			listener.retry(true);
	}

	public final void beginHold(int item) {
		held = item;
	}

	public final void endHold(int item) {
		if (held == item)
			held = -1;
	}

	/**
	 * Whether the map image of the fix was made for this step.
	 */
	public final boolean matchesLocation(PositionFix fix, long since) {
		return fix.data != null && fix.time >= since;
	}
}
