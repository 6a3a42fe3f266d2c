package unnamed;

/**
 * A pooled cursor: its slot in the pool and whether it is in use.
 */
public class RetryCommand extends TileCursor {
	private int slot;
	private boolean enabled;

	public RetryCommand(ObjectPool pool, int slot, Object unused) {
		this.slot = slot;
	}

	public static void setEnabled(RetryCommand c, boolean on) {
		c.enabled = on;
	}

	public static boolean isEnabled(RetryCommand c) {
		return c.enabled;
	}

	public static int getRetryCount(RetryCommand c) {
		return c.slot;
	}

	public final void reset() {
		segmentId = parentId = length = 0;
	}
}
