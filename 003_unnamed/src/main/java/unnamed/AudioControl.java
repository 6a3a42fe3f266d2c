package unnamed;

/**
 * Tracks when the user last pressed a key, and whether the application is paused.
 */
public final class AudioControl {
	private static long lastKeyTime;
	private static boolean paused;

	public static void onKeyActivity() {
		lastKeyTime = System.currentTimeMillis();
	}

	public static void pause() {
		paused = true;
	}

	public static void resume() {
		paused = false;
	}
}
