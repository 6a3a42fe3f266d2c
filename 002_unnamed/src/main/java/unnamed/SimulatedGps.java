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

	public final int copyFix(Buffer target) {
		fix.latitude = route.originLat;
		fix.longitude = route.originLon;
		fix.speed = 140;
		fix.fixType = 2;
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
