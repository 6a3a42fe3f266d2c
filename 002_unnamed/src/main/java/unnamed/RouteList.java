package unnamed;

/**
 * The events and segments of a stretch of the route.
 */
public class RouteList {
	public int size;
	public RouteEvent[] events = new RouteEvent[0];
	public int[] segments = new int[0];
	public int segmentCount;
	public int startDistance;
	public int endDistance;
	public int startOffset = -1;
	public boolean lastLeg;

	public final void reset() {
		size = 0;
		segmentCount = 0;
		startDistance = endDistance = 0;
		startOffset = -1;
		lastLeg = false;
	}
}
