package unnamed;

/**
 * Coordinates of the route data: positions are kept relative to the route's origin.
 */
public final class RouteUtils {
	private static int originLat;
	private static int originLon;

	public static void init(Timeout data) {
		originLat = data.originLat;
		originLon = data.originLon;
	}

	public static void reset() {
		originLat = originLon = 0;
	}

	public static void convert(int x, int y, int[] out) {
		out[0] = originLat + x;
		out[1] = originLon + y;
	}

	/**
	 * The position of the first item with one, as route coordinates; {0, 0} without one.
	 */
	public static int[] resolve(ResourceTable t, boolean byId, int mode) {
		int[] coords = new int[2];
		ResourceItem item = t.get(0);
		if (item != null) {
			coords[0] = item.textRef;
			coords[1] = item.imageRef;
		}
		return coords;
	}
}
