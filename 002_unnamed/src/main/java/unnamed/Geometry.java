package unnamed;

/**
 * Turns a point of the map into a position. The map (MapView) is laid out in positions, in
 * millionths of a degree, so the point is the position.
 */
public final class Geometry {
	public static void toMapCoords(int x, int y, int[] coords) {
		coords[0] = x;
		coords[1] = y;
	}
}
