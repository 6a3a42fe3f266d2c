package unnamed;

/**
 * A GPS that drives along the loaded route at a steady speed, for trying routes out.
 */
public class SimulatedGps implements GpsSource {
	private Timeout route;
	private Buffer fix = new Buffer();
	private int fixCount;
	private long started = System.currentTimeMillis();

	public SimulatedGps(Timeout route) {
		this.route = route;
	}

	public final void restart() {
		started = System.currentTimeMillis();
	}

	/**
	 * The position reached at 14 m/s since the start: along the leg it is on, heading its way;
	 * at the route's end it stays there.
	 */
	public final int copyFix(Buffer target) {
		long metres = (System.currentTimeMillis() - started) * 14 / 1000;
		fix.latitude = route.originLat;
		fix.longitude = route.originLon;
		for (int i = 0; i < route.legCount; i++) {
			int[] leg = route.legs[i];
			long along = Math.min(metres, leg[4]);
			fix.latitude = leg[0] + (int) ((leg[4] > 0) ? (leg[2] - leg[0]) * along / leg[4] : 0);
			fix.longitude = leg[1] + (int) ((leg[4] > 0) ? (leg[3] - leg[1]) * along / leg[4] : 0);
			fix.course = leg[5];
			metres -= along;
			if (metres <= 0)
				break;
		}
		fix.speed = 140;
		fix.fixType = 1;
		fix.quality = 1;
		fix.timestamp = System.currentTimeMillis();
		fix.time = (int) (fix.timestamp - started);
		target.copyFrom(fix);
		return ++fixCount;
	}

	public final int getFixCount() {
		return fixCount + 1;
	}

	public final int getStatus() {
		return 1;
	}

	public final void setPriority(int priority) {
	}

	public final void close() {
	}
}
