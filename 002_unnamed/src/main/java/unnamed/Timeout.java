package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A route from the server, loaded part by part (parts 1-4); the request it answers times out
 * when the parts do not come in time. Part 1 is the header: start lat, lon, end lat, lon, length
 * in m and leg count (ints). Part 2 holds legs: last (byte 1 on the last part), count (short),
 * then per leg start lat, lon, end lat, lon, length in m, heading and the turn at its end in
 * degrees (ints, right positive).
 */
public class Timeout {
	public int originLat;
	public int originLon;
	public int endLat;
	public int endLon;
	public int length;
	public int[][] legs = new int[0][];
	public int legCount;
	private Vector parts = new Vector();
	private boolean complete;
	private long deadline;
	private int index;
	private int destinationId = -1;
	private int destinationMode;

	public final void startTimer(int ms, boolean restart) {
		if (restart || deadline == 0)
			deadline = System.currentTimeMillis() + ms;
	}

	public final void clear(boolean keepTimer) {
		parts.removeAllElements();
		complete = false;
		legCount = length = 0;
		if (!keepTimer)
			deadline = 0;
	}

	/**
	 * Keeps a part; -6 once the last part of the legs is in. Legs that come after the last
	 * part load the route's legs again.
	 */
	public final int load(int part, byte[] data) {
		parts.addElement(data);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			if (part == 1) {
				originLat = in.readInt();
				originLon = in.readInt();
				endLat = in.readInt();
				endLon = in.readInt();
				length = in.readInt();
				legs = new int[in.readInt()][];
				legCount = 0;
				complete = false;
			} else if (part == 2) {
				if (complete)
					legCount = 0;
				boolean last = in.readByte() == 1;
				int n = in.readShort();
				for (int i = 0; i < n && legCount < legs.length; i++) {
					int[] leg = new int[7];
					for (int j = 0; j < 7; j++)
						leg[j] = in.readInt();
					legs[legCount++] = leg;
				}
				if (last) {
					complete = true;
					return -6;
				}
			}
		} catch (IOException e) {
		}
		return part;
	}

	public final int getLength() {
		return length;
	}

	public final void setComplete(boolean on) {
		complete = on;
	}

	public final boolean isLoaded() {
		return complete;
	}

	/**
	 * Takes the parts of the other route, which is left empty.
	 */
	public final void takeOver(Timeout other) {
		parts = other.parts;
		complete = other.complete;
		originLat = other.originLat;
		originLon = other.originLon;
		endLat = other.endLat;
		endLon = other.endLon;
		length = other.length;
		legs = other.legs;
		legCount = other.legCount;
		other.parts = new Vector();
		other.complete = false;
	}

	public final void setIndex(int i) {
		index = i;
	}

	public final int indexOf(int segment) {
		return (segment >= 0 && segment < parts.size()) ? segment : -1;
	}

	public final int getDestinationId() {
		return destinationId;
	}

	public final int getDestinationMode() {
		return destinationMode;
	}

	public final int readTable(int id, ResourceTable into) {
		return 0;
	}

	public final int readLabels(int page, ResourceTable into) {
		return 0;
	}

	public final int readTile(int segment, TileCursor into) {
		return 0;
	}
}
