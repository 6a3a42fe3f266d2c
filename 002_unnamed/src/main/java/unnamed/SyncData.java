package unnamed;

/**
 * The session timing from the server (cycle, step count, mode, expiry time), and a tracked
 * position (x, y).
 */
public class SyncData {
	public int cycle;
	public int stepCount;
	public int mode;
	public long expiry;
	public int x;
	public int y;

	public final void update(Buffer fix) {
		x = fix.latitude;
		y = fix.longitude;
	}

	public final void copyFrom(SyncData other) {
		x = other.x;
		y = other.y;
	}

	/**
	 * Takes the position of the locator.
	 */
	public final void load(GpsReader locator) {
		Buffer fix = new Buffer();
		if (locator != null && locator.copyFix(fix) > 0)
			update(fix);
	}
}
