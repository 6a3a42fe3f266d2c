package unnamed;

/**
 * Asks the server for the events of every signed-in community, every pollInterval milliseconds
 * (setting, 5000 by default), and hands them to the event sink; while the application does not
 * show, the server wakes it by SMS instead.
 */
public final class BackgroundThread implements Runnable {
	private static BackgroundThread instance;
	private Thread thread;

	public static synchronized BackgroundThread getInstance() {
		if (instance == null) {
			instance = new BackgroundThread();
		}
		return instance;
	}

	public synchronized void start() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Starts polling again at once, also after a stop.
	 */
	public synchronized void restart() {
		if (thread == null) {
			start();
		}
		else {
			thread.interrupt();
		}
	}

	public void run() {
		while (Thread.currentThread() == thread) {
			Timing.sleep(Device.getInt("pollInterval", 5000));
			EventSink sink = ScreenManager2.getInstance().getEventSink();
			int[] communities = sink.getCommunities();
			for (int i = 0; i < communities.length; i++) {
				Session session = AppController.getSession(communities[i]);
				if (session.isSignedIn() && ScreenManager2.getInstance().getMode() == 1) {
					String[][] events = RequestDispatcher.getInstance().send(session.newRequest("events"), true);
					if (events != null) {
						sink.deliver(communities[i], events);
					}
				}
			}
		}
	}

	public synchronized void stop() {
		thread = null;
	}
}
