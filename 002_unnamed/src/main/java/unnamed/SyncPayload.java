package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The server's saved places (reply 15): per set its type, value and record count, the keys of
 * the records and the records.
 */
public class SyncPayload extends PersistentRecord {
	public int[] types = new int[0];
	public int[] values = new int[0];
	public int[] counts = new int[0];
	public SaveRecord[] keys = new SaveRecord[0];
	public SaveRecord[] records = new SaveRecord[0];

	public byte getTypeId() {
		return 15;
	}

	public byte getFlags() {
		return 0;
	}

	public void write(java.io.DataOutputStream out) {
	}

	public final void read(DataInputStream in) throws IOException {
		int sets = in.readShort();
		types = new int[sets];
		values = new int[sets];
		counts = new int[sets];
		int total = 0;
		for (int i = 0; i < sets; i++) {
			types[i] = in.readByte();
			values[i] = in.readInt();
			counts[i] = in.readShort();
			total += counts[i];
		}
		keys = new SaveRecord[total];
		for (int i = 0; i < total; i++) {
			keys[i] = new SaveRecord();
			keys[i].read(in, false);
		}
		records = keys;
	}
}
