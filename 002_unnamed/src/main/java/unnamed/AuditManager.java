package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The saved places, at most 99, kept in the "places" store one record each.
 */
public final class AuditManager {
	public static final int MAX_RECORDS = 99;
	public static int currentSet;
	private static RecordStore store;
	private static Vector records = new Vector();
	private static boolean dirty;

	public static void init(RecordStore s) {
		store = s;
		records.removeAllElements();
		RecordEntry entry = s.openEntry("places", false);
		if (entry == null)
			return;
		for (int i = 1; i <= entry.size(); i++) {
			try {
				SaveRecord r = new SaveRecord();
				r.read(new DataInputStream(new ByteArrayInputStream(entry.read(i))), false);
				records.addElement(r);
			} catch (Exception e) {
			}
		}
		entry.close();
	}

	/**
	 * Starts a new sync: no set is being received.
	 */
	public static void reset() {
		currentSet = 0;
	}

	public static SaveRecord getRecord(int i) {
		return (i >= 0 && i < records.size()) ? (SaveRecord) records.elementAt(i) : null;
	}

	/**
	 * The index of the place. A place the server has just stored takes the place of its copy
	 * that was not sent yet (timestamp 0).
	 */
	public static int indexOf(SaveRecord r) {
		int i = records.indexOf(r);
		if (i < 0 && r.timestamp > 0) {
			long stamp = r.timestamp;
			r.timestamp = 0;
			i = records.indexOf(r);
			r.timestamp = stamp;
			if (i >= 0) {
				records.setElementAt(r, i);
				dirty = true;
			}
		}
		return i;
	}

	public static void removeRecord(int i) {
		if (i >= 0 && i < records.size()) {
			records.removeElementAt(i);
			dirty = true;
		}
	}

	/**
	 * Adds the place, or marks it changed when it is already saved. Its timestamp stays 0 until
	 * the server has stored it.
	 */
	public static boolean log(SaveRecord r) {
		if (!records.contains(r)) {
			if (records.size() >= MAX_RECORDS)
				return false;
			records.addElement(r);
		}
		dirty = true;
		return true;
	}

	public static boolean addRecord(SaveRecord r) {
		return log(r);
	}

	public static boolean flush() {
		if (!dirty || store == null)
			return false;
		store.open("places");
		RecordEntry entry = store.openEntry("places", true);
		if (entry == null)
			return false;
		try {
			for (int i = 0; i < records.size(); i++) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				((SaveRecord) records.elementAt(i)).write(new DataOutputStream(bytes), false);
				byte[] data = bytes.toByteArray();
				entry.write(data, 0, data.length);
			}
		} catch (Exception e) {
		}
		entry.close();
		dirty = false;
		return true;
	}
}
