package unnamed;

/**
 * The thread of a handler of server wake-ups: it runs the session of the handler, then polls. The
 * waits are settings in milliseconds: cirBaseWait (10000), cirIdleLimit (60000), cirLongWait
 * (60000), cirLogoutDelay (600000) and cirSessionTimeout (30000); smsNumber and smsPort name
 * where the greeting SMS goes, logoutEnabled lets a long idle time sign the sessions out.
 */
public abstract class BaseHandler extends Thread {
	protected int communityCount = Device.getCommunityCount();
	protected RequestDispatcher dispatcher = RequestDispatcher.getInstance();
	protected EventSink sink;
	protected boolean stopped;
	protected boolean registered = true;
	protected boolean running;
	protected boolean interrupted;
	protected boolean logoutEnabled = Device.getBoolean("logoutEnabled", false);
	protected boolean connected;
	protected boolean flushRequested;
	protected long retryDelay;
	protected long sessionTimeout = Device.getInt("cirSessionTimeout", 30000);
	protected long waitMs;
	protected long baseWaitMs = Device.getInt("cirBaseWait", 10000);
	protected long elapsedMs;
	protected long idleLimitMs = Device.getInt("cirIdleLimit", 60000);
	protected long longWaitMs = Device.getInt("cirLongWait", 60000);
	protected long logoutDelayMs = Device.getInt("cirLogoutDelay", 600000);
	protected int retryCount = 1;
	protected String smsNumber = Device.getString("smsNumber", null);
	protected String smsPort = Device.getString("smsPort", null);
	protected String sessionUrl;

	public BaseHandler(EventSink sink) {
		this.sink = sink;
	}

	public abstract void runSession();

	protected abstract SessionRequest createRequest(int communityId);

	public void run() {
		runSession();
	}

	public synchronized void setActive(boolean active) {
		running = active;
		notifyAll();
	}

	/**
	 * Polling goes on while the handler runs and has not been stopped.
	 */
	public boolean canPoll() {
		return running && !stopped;
	}

	/**
	 * A community is connected while its client is signed in and asks for events itself, which it
	 * does while the application shows.
	 */
	public boolean isSessionConnected(int communityId) {
		return AppController.getSession(communityId).isSignedIn() && ScreenManager2.getInstance().getMode() == 1;
	}

	protected void onStop() {
		running = false;
	}

	/**
	 * Forgets every community's session.
	 */
	protected void resetSessions() {
		for (int i = 0; i < communityCount; i++) {
			((HandlerCallbacks) this).setSession(i, null);
		}
		((HandlerCallbacks) this).onReset();
	}
}
