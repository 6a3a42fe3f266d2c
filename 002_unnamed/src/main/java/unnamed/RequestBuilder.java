/*
 * Requests a page image with three ints: page index, page size and display mode. setup fills them
 * before write sends them.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the image of a traffic or alternative page (type 9).
 */
public class RequestBuilder extends PersistentRecord {
	public int pageIndex;
	public int pageSize;
	public int displayMode;

	public byte getTypeId() {
		return 9;
	}

	public byte getFlags() {
		return 0;
	}

	/**
	 * Call this before write; otherwise all three fields go out as 0.
	 */
	public final void setup(int index, int size, int mode) {
		pageIndex = index;
		pageSize = size;
		displayMode = mode;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(pageIndex);
		out.writeInt(pageSize);
		out.writeInt(displayMode);
	}
}
