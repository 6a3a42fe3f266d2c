package unnamed;

/**
 * Matches the vehicle's position against the route data.
 */
public class RouteLayer {
	private Timeout data;
	private int options;

	public final void init(Timeout d, boolean withLabels, RecordStore store) {
		data = d;
	}

	public final void setOptions(int o) {
		options = o;
	}

	public final boolean matches(RouteStep step, RouteList route) {
		return route.size > 0 && step.distance >= route.startDistance && step.distance <= route.endDistance;
	}

	/**
	 * 1 when the next stretch was found, a negative value otherwise.
	 */
	public final int findRoute(RouteStep step, RouteList current, RouteList next, boolean guide, boolean extended, int mode) {
		return data.isLoaded() ? -1 : -4;
	}
}
