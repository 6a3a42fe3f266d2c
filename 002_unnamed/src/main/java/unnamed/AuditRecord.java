/*
 * Keeps a session's counters as a map from int keys to int values, together with a slot and three
 * strings, and turns them into a stream and back. writeTo and readFrom use the same field order,
 * so a record written by one reads back through the other. record and recordValue add to a
 * counter, and begin empties the counters before a new session.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Usage statistics of a session: numbered values plus the language, a label and a detail. It
 * is kept in the "audit_data" store and sent to the server.
 */
public class AuditRecord extends PersistentRecord {
	public String source = "";
	public String label = "";
	public String detail = "";
	public int slot;
	/**
	 * Both keys and values are boxed Integers, because the Hashtable only holds objects.
	 */
	private Hashtable values = new Hashtable();

	public byte getTypeId() {
		return 21;
	}

	public byte getFlags() {
		return 0;
	}

	public final void put(int key, int value) {
		values.put(new Integer(key), new Integer(value));
	}

	public final void set(int key, int value) {
		put(key, value);
	}

	/**
	 * Counts one more occurrence of the key.
	 */
	public final void record(int key) {
		recordValue(key, 1);
	}

	public final void recordValue(int key, int add) {
		// A missing key counts as 0, so recordValue(5, 3) on an empty map stores 3, and a
		// following record(5) makes it 4.
		Integer old = (Integer) values.get(new Integer(key));
		put(key, ((old == null) ? 0 : old.intValue()) + add);
	}

	public final void begin() {
		values.clear();
		label = "";
		detail = "";
	}

	public void write(DataOutputStream out) throws IOException {
		writeTo(out);
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(slot);
		// Null strings are written as empty ones, since writeUTF cannot take null.
		out.writeUTF(source == null ? "" : source);
		out.writeUTF(label == null ? "" : label);
		out.writeUTF(detail == null ? "" : detail);
		out.writeShort(values.size());
		// The pairs come out in Hashtable order, which is unspecified. readFrom puts each pair
		// back by its key, so the order does not matter.
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			Integer key = (Integer) e.nextElement();
			out.writeInt(key.intValue());
			out.writeInt(((Integer) values.get(key)).intValue());
		}
	}

	public final void readFrom(DataInputStream in) throws IOException {
		slot = in.readInt();
		source = in.readUTF();
		label = in.readUTF();
		detail = in.readUTF();
		// The map is cleared first, so reading replaces the counters rather than adding to the
		// ones already held.
		values.clear();
		for (int n = in.readShort(); n > 0; n--)
			put(in.readInt(), in.readInt());
	}
}
