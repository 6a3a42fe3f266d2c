/*
 * Turns NMEA text from packets into one shared fix. handlePacket splits the packet into lines,
 * handleSentence parses $GPRMC and $GPGGA sentences into the fix buffer, and publish stamps the
 * fix and raises the counter. copyFix takes the same lock as the updates, so a copy never mixes
 * two sentences, and the count it returns lets callers tell when a fix is new.
 */
package unnamed;

/**
 * A GPS that sends NMEA sentences in packets: $GPRMC gives position, speed and course, $GPGGA
 * position, quality and altitude. Each valid sentence publishes a fix.
 */
public abstract class PacketSource implements GpsReader {
	public int connectionState;
	private Buffer fix = new Buffer();
	private int fixCount;

	public abstract void stop();

	public final void close() {
		stop();
	}

	public final void setPriority(int priority) {
	}

	/**
	 * Listening for packets.
	 */
	public final boolean isAvailable() {
		return connectionState != 0;
	}

	public final int getStatus() {
		return connectionState;
	}

	public final int getFixCount() {
		return fixCount;
	}

	public final synchronized int copyFix(Buffer target) {
		target.copyFrom(fix);
		return fixCount;
	}

	/**
	 * Reads every sentence of the packet, one a line.
	 */
	public final void handlePacket(byte[] data, int length) {
		String text = new String(data, 0, length);
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			handleSentence(text.substring(start, end).trim());
			start = end + 1;
		}
	}

	private void handleSentence(String s) {
		int star = s.indexOf('*');
		// Everything from '*' on, the checksum, is cut off and not verified.
		if (star > 0)
			s = s.substring(0, star);
		String[] f = split(s);
		// A short field list or a bad number throws a RuntimeException, which the catch swallows,
		// so only that sentence is dropped.
		try {
			if (f[0].equals("$GPRMC") && f.length > 8 && f[2].equals("A")) {
				synchronized (this) {
					fix.time = timeOfDay(f[1]);
					fix.latitude = degrees(f[3], f[4]);
					fix.longitude = degrees(f[5], f[6]);
					// Knots times 5.14444 gives decimetres per second, so 10 knots is stored as
					// 51.
					fix.speed = (f[7].length() > 0) ? (int) (Double.parseDouble(f[7]) * 5.14444) : 0;
					fix.course = (f[8].length() > 0) ? (int) Double.parseDouble(f[8]) : 0;
					publish(1);
				}
			} else if (f[0].equals("$GPGGA") && f.length > 9 && f[6].length() > 0 && !f[6].equals("0")) {
				synchronized (this) {
					fix.time = timeOfDay(f[1]);
					fix.latitude = degrees(f[2], f[3]);
					fix.longitude = degrees(f[4], f[5]);
					fix.quality = Integer.parseInt(f[6]);
					fix.altitude = (f[9].length() > 0) ? (int) Double.parseDouble(f[9]) : 0;
					publish(1);
				}
			}
		} catch (RuntimeException e) {
		}
	}

	private void publish(int type) {
		fix.fixType = type;
		fix.timestamp = System.currentTimeMillis();
		fixCount++;
	}

	private static String[] split(String s) {
		java.util.Vector parts = new java.util.Vector();
		int start = 0;
		int comma;
		while ((comma = s.indexOf(',', start)) >= 0) {
			parts.addElement(s.substring(start, comma));
			start = comma + 1;
		}
		parts.addElement(s.substring(start));
		String[] out = new String[parts.size()];
		parts.copyInto(out);
		return out;
	}

	/**
	 * "ddmm.mmmm" with its hemisphere, in millionths of a degree.
	 */
	private static int degrees(String value, String hemisphere) {
		double v = Double.parseDouble(value);
		int whole = (int) (v / 100);
		double deg = whole + (v - whole * 100) / 60.0;
		if (hemisphere.equals("S") || hemisphere.equals("W"))
			deg = -deg;
		// "5130.5000" N gives 51 + 30.5/60 = 51.508333 degrees, stored as 51508333; adding or
		// subtracting 0.5 rounds away from zero.
		return (int) (deg * 1000000.0 + (deg < 0 ? -0.5 : 0.5));
	}

	private static int timeOfDay(String hhmmss) {
		if (hhmmss.length() < 6)
			return 0;
		int h = Integer.parseInt(hhmmss.substring(0, 2));
		int m = Integer.parseInt(hhmmss.substring(2, 4));
		double sec = Double.parseDouble(hhmmss.substring(4));
		// "123519.50" gives (12*60+35)*60+19.5 = 45319.5 seconds, so 45319500 ms; a field under
		// six characters gives 0.
		return (int) (((h * 60 + m) * 60 + sec) * 1000);
	}
}
