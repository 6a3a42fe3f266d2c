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
		return step.type == 1 && route.size > 0 && route.segmentCount > 0 && route.segments[0] == step.routeIndex
				&& step.distance >= route.endDistance && step.distance <= route.startDistance;
	}

	/**
	 * Fills next with the leg the step is on: its distances left to the destination at its start
	 * and end, and its events: the maneuver's image (8) and text (1) for the whole leg, the voice
	 * prompt (2) from 200 m before the maneuver, and on the last leg the arrival (32) within 30 m.
	 * 1 when found, -4 without a route, -3 when the step is not on it.
	 */
	public final int findRoute(RouteStep step, RouteList current, RouteList next, boolean guide, boolean extended, int mode) {
		if (!data.isLoaded())
			return -4;
		int leg = step.routeIndex;
		if (step.type != 1 || leg < 0 || leg >= data.legCount)
			return -3;
		int end = 0;
		for (int i = leg + 1; i < data.legCount; i++)
			end += data.legs[i][4];
		next.reset();
		next.startDistance = end + data.legs[leg][4];
		next.endDistance = end;
		next.segments[0] = leg;
		next.segmentCount = 1;
		next.lastLeg = leg == data.legCount - 1;
		int turn = data.legs[leg][6];
		int maneuver = next.lastLeg ? 0 : (turn > 30 ? 2 : (turn < -30 ? 1 : 3));
		RouteEvent e = event(next, 8, next.startDistance, end);
		e.x = e.y = 11 + maneuver;
		e = event(next, 1, next.startDistance, end);
		e.text = Strings.get(725 + maneuver);
		e = event(next, 2, end + 200, end);
		e.sounds = new int[] { 11 + maneuver };
		e.soundCount = 1;
		if (next.lastLeg)
			event(next, 32, end + 30, Integer.MIN_VALUE);
		return 1;
	}

	private static RouteEvent event(RouteList list, int type, int from, int to) {
		RouteEvent e = list.events[list.size++];
		e.reset();
		e.type = type;
		e.startDist = from;
		e.baseDistance = from;
		e.endDist = to;
		e.extraDistance = 0;
		e.duration = 0;
		e.order = list.size;
		e.group = list.size;
		return e;
	}
}
