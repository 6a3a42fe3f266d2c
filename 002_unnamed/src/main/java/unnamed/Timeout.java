package unnamed;

import java.util.Vector;

/**
 * A route from the server, loaded part by part (parts 1-4); the request it answers times out
 * when the parts do not come in time.
 */
public class Timeout {
	public int originLat;
	public int originLon;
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
		if (!keepTimer)
			deadline = 0;
	}

	/**
	 * Keeps a part; -6 once the last part (4) is in.
	 */
	public final int load(int part, byte[] data) {
		parts.addElement(data);
		if (part >= 4) {
			complete = true;
			return -6;
		}
		return part;
	}

	public final int getLength() {
		int n = 0;
		for (int i = 0; i < parts.size(); i++)
			n += ((byte[]) parts.elementAt(i)).length;
		return n;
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
