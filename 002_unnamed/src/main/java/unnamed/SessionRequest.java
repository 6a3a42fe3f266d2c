package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Saved-place sync (type 16): mode 1 deletes the places with the given timestamps; otherwise
 * the added and changed places are sent. The server answers with a SessionRequest or a
 * SyncPayload of the places it holds.
 */
public class SessionRequest extends PersistentRecord {
	public int type;
	public int mode;
	public byte count;
	public int flag;
	public int kind;
	public int index;
	public long[] timestamps = new long[1];
	public SaveRecord[] records = new SaveRecord[0];
	public long[] ids = new long[0];
	public SaveRecord[] added = new SaveRecord[1];
	public int addedCount;
	public SaveRecord[] changed = new SaveRecord[1];
	public int changedCount;

	public byte getTypeId() {
		return 16;
	}

	public byte getFlags() {
		return 0;
	}

	public final void init() {
		clear();
	}

	public final void clear() {
		type = mode = flag = kind = index = 0;
		count = 0;
		addedCount = changedCount = 0;
		timestamps = new long[1];
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(type);
		out.writeByte(mode);
		out.writeInt(count);
		out.writeByte(flag);
		out.writeByte(kind);
		out.writeInt(index);
		out.writeShort(timestamps.length);
		for (int i = 0; i < timestamps.length; i++)
			out.writeLong(timestamps[i]);
		writeRecords(out, added, addedCount);
		writeRecords(out, changed, changedCount);
	}

	private static void writeRecords(DataOutputStream out, SaveRecord[] list, int n) throws IOException {
		out.writeShort(n);
		for (int i = 0; i < n; i++)
			list[i].write(out, false);
	}

	/**
	 * Reads the server's answer: its mode and flag, then the places, each after its id.
	 */
	public final void read(DataInputStream in) throws IOException {
		mode = in.readByte();
		flag = in.readByte();
		int n = in.readShort();
		count = (byte) n;
		records = new SaveRecord[n];
		ids = new long[n];
		for (int i = 0; i < n; i++) {
			ids[i] = in.readLong();
			records[i] = new SaveRecord();
			records[i].read(in, false);
		}
	}
}
