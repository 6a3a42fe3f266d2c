package unnamed;

/**
 * Follows the vehicle along the route: the step is worked out from each fix.
 */
public class RouteRenderer {
	private Timeout data;
	private int destLat;
	private int destLon;
	private boolean valid;

	public final void load(Timeout d) {
		data = d;
		valid = false;
	}

	public final void reset() {
		valid = false;
	}

	public final void invalidate() {
		valid = false;
	}

	public final void setDestination(int lat, int lon, int lead, int minSpeed, int band, boolean simulated) {
		destLat = lat;
		destLon = lon;
	}

	/**
	 * The step from the fix: position, speed, heading and the straight distance left.
	 */
	public final void update(Buffer fix, RouteStep step) {
		step.lat = fix.latitude;
		step.lon = fix.longitude;
		step.speed = fix.speed;
		step.heading = fix.course;
		step.since = fix.timestamp;
		int[] a = new int[2];
		int[] b = new int[2];
		Geometry.toMapCoords(fix.latitude, fix.longitude, a);
		Geometry.toMapCoords(destLat, destLon, b);
		long dx = a[0] - b[0];
		long dy = a[1] - b[1];
		step.distance = (int) Math.sqrt(dx * dx + dy * dy);
		valid = true;
	}
}
