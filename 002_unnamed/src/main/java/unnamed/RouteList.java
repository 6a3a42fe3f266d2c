/*
 * Holds fixed pools of eight events and eight segments that reset rewinds without reallocating;
 * size and segmentCount tell how many are in use.
 */
package unnamed;

/**
 * The events and segments of a stretch of the route.
 */
public class RouteList {
	public int size;
	public RouteEvent[] events = new RouteEvent[8];
	public int[] segments = new int[8];
	public int segmentCount;
	public int startDistance;
	public int endDistance;
	public int startOffset = -1;
	public boolean lastLeg;

	/**
	 * Each slot gets an event up front, so callers can reuse events[size] in place.
	 */
	public RouteList() {
		for (int i = 0; i < events.length; i++)
			events[i] = new RouteEvent();
	}

	public final void reset() {
		size = 0;
		segmentCount = 0;
		startDistance = endDistance = 0;
		startOffset = -1;
		lastLeg = false;
	}
}
