package unnamed;

/**
 * The screen description being read and the listener told of its elements.
 */
public final class ScreenManager {
	private static ScreenListener listener;

	public static void begin(ScreenListener l) {
		listener = l;
	}

	public static void commit() {
		if (listener != null)
			listener.onIdle();
		listener = null;
	}
}
