package unnamed;

/**
 * Turns positions in millionths of a degree into flat map coordinates in metres.
 */
public final class Geometry {
	public static void toMapCoords(int x, int y, int[] coords) {
		coords[0] = (int) (x / 1000000.0 * 111320.0 * Math.cos(Math.toRadians(y / 1000000.0)));
		coords[1] = (int) (y / 1000000.0 * 110540.0);
	}
}
