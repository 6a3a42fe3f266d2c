/*
 * Reads byte records from the bound store. loadIndex parses record 1 of a directory into a
 * name-to-record-number table, and read fetches any record by number.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * Resources kept in record stores: record 1 of a store is its index, a count then name and
 * record number pairs.
 */
public final class StoreBinder {
	/**
	 * Stays null until bind is called, and until then every lookup returns null.
	 */
	private static RecordStore store;

	public static void bind(RecordStore s) {
		store = s;
	}

	public static Hashtable readIndex(String dir) {
		return loadIndex(dir);
	}

	public static Hashtable loadIndex(String dir) {
		RecordEntry entry = (store == null) ? null : store.openEntry(dir, false);
		if (entry == null)
			return null;
		Hashtable index = new Hashtable();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(entry.read(1)));
			// The layout is an int count, then UTF name and int number pairs. A read error stops
			// parsing but keeps the pairs already read.
			for (int n = in.readInt(); n > 0; n--)
				index.put(in.readUTF(), new Integer(in.readInt()));
		} catch (Exception e) {
		}
		// The entry is closed whether or not parsing failed.
		entry.close();
		return index;
	}

	public static byte[] readRecord(String dir, int id) {
		return read(dir, id);
	}

	public static byte[] read(String dir, int id) {
		RecordEntry entry = (store == null) ? null : store.openEntry(dir, false);
		if (entry == null)
			return null;
		byte[] data = entry.read(id);
		entry.close();
		return data;
	}
}
