package unnamed;

/**
 * The last position shown on the map, with the map image the server sent for it.
 */
public class PositionFix {
	public int speed;
	public long time;
	public byte[] data;

	/**
	 * The path of the map image named in the data.
	 */
	public static String decode(byte[] data) {
		return (data == null) ? null : new String(data);
	}
}
