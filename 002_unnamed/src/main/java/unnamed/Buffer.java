package unnamed;

/**
 * A GPS fix (position in millionths of a degree, altitude in m, course in degrees, speed in
 * 0.1 m/s, time of day in ms), or a kept position (kind 1 when it holds one).
 */
public class Buffer {
	public int latitude;
	public int longitude;
	public int altitude;
	public int course;
	public int speed;
	public int quality;
	public int time;
	public int fixType;
	public long timestamp;
	public int kind;
	public int lat;
	public int lon;
	public byte[] data;

	public final void clear() {
		fixType = 0;
		quality = 0;
		timestamp = 0;
	}

	public final void reset() {
		clear();
		latitude = longitude = altitude = course = speed = time = 0;
		kind = lat = lon = 0;
		data = null;
	}

	public final void copyFrom(Buffer b) {
		latitude = b.latitude;
		longitude = b.longitude;
		altitude = b.altitude;
		course = b.course;
		speed = b.speed;
		quality = b.quality;
		time = b.time;
		fixType = b.fixType;
		timestamp = b.timestamp;
		kind = b.kind;
		lat = b.lat;
		lon = b.lon;
		data = b.data;
	}

	/**
	 * Keeps the place's position; without one the kind is 0.
	 */
	public final void store(DataSource place) {
		kind = (place == null || (place.lat == 0 && place.lon == 0)) ? 0 : 1;
		if (place != null) {
			lat = place.lat;
			lon = place.lon;
		}
	}

	public final byte getQuality() {
		return (byte) quality;
	}
}
