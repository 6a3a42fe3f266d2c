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
	 * The step from the fix: position, speed and course, and where it lies on the route. Type 6
	 * without a fix, 5 without a route, 1 on the route (within 100 m of a leg; routeIndex is
	 * the leg, distance the metres left to the destination along the route, heading the leg's
	 * heading), 4 off it (distance the straight metres left to the destination).
	 */
	public final void update(Buffer fix, RouteStep step) {
		step.lat = fix.latitude;
		step.lon = fix.longitude;
		step.speed = fix.speed;
		step.angle = fix.course;
		step.since = fix.timestamp;
		if (fix.fixType != 1) {
			step.type = step.kind = 6;
			return;
		}
		if (data == null || !data.isLoaded() || data.legCount == 0) {
			step.type = step.kind = 5;
			return;
		}
		double cos = Math.cos(Math.toRadians(fix.latitude / 1000000.0));
		double best = Double.MAX_VALUE;
		int left = 0;
		for (int i = data.legCount - 1; i >= 0; i--) {
			int[] leg = data.legs[i];
			// metres east and north of the fix
			double ax = (leg[1] - fix.longitude) * 0.111195 * cos, ay = (leg[0] - fix.latitude) * 0.111195;
			double bx = (leg[3] - fix.longitude) * 0.111195 * cos, by = (leg[2] - fix.latitude) * 0.111195;
			double dx = bx - ax, dy = by - ay;
			double t = (dx == 0 && dy == 0) ? 0 : -(ax * dx + ay * dy) / (dx * dx + dy * dy);
			t = Math.max(0, Math.min(1, t));
			double px = ax + t * dx, py = ay + t * dy;
			double d = Math.sqrt(px * px + py * py);
			if (d < best) {
				best = d;
				step.routeIndex = i;
				step.distance = left + (int) ((1 - t) * leg[4]);
				step.heading = leg[5];
			}
			left += leg[4];
		}
		step.offset = (int) best;
		step.type = step.kind = (best <= 100) ? 1 : 4;
		step.targetCode = 0;
		if (step.type == 4) {
			double x = (destLon - fix.longitude) * 0.111195 * cos, y = (destLat - fix.latitude) * 0.111195;
			step.distance = (int) Math.sqrt(x * x + y * y);
		}
		valid = true;
	}
}
