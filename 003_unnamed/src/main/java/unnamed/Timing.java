package unnamed;

public final class Timing {
	/**
	 * Waits, ignoring an interrupt.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		}
		catch (InterruptedException e) {
		}
	}
}
