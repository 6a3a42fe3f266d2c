package unnamed;

/**
 * What the screens tell the network side: where server events go, and the mode the user is in,
 * 1 while the application shows and 0 while it is in the background.
 */
public final class ScreenManager2 {
	private static ScreenManager2 instance;
	private EventSink eventSink;

	public static synchronized ScreenManager2 getInstance() {
		if (instance == null) {
			instance = new ScreenManager2();
		}
		return instance;
	}

	public void setEventSink(EventSink eventSink) {
		this.eventSink = eventSink;
	}

	public EventSink getEventSink() {
		return eventSink;
	}

	public int getMode() {
		return ScreenManager.getInstance().isShown() ? 1 : 0;
	}
}
