package unnamed;

import java.util.Hashtable;

/**
 * Positions already resolved to addresses.
 */
public class Cache extends Hashtable {
	/**
	 * 1 once there are positions to use.
	 */
	public final int getStatus() {
		return isEmpty() ? 0 : 1;
	}
}
