package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The state handed to the next server screen: its name and the values collected. Sent to the
 * server (type 8) as the name, a count, then each value: key, type (1 boolean, 4 text, 5 place
 * as its kind byte and body) and the value.
 */
public class ScreenState extends PersistentRecord {
	public int count;
	public String name;
	public Hashtable values = new Hashtable();

	public byte getTypeId() {
		return 8;
	}

	public byte getFlags() {
		return 0;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(name == null ? "" : name);
		out.writeShort(values.size());
		for (Enumeration e = values.elements(); e.hasMoreElements();) {
			KeyValuePair pair = (KeyValuePair) e.nextElement();
			out.writeUTF(pair.key);
			if (pair.value instanceof Boolean) {
				out.writeByte(1);
				out.writeBoolean(((Boolean) pair.value).booleanValue());
			} else if (pair.value instanceof DataSource) {
				out.writeByte(5);
				out.writeByte(((DataSource) pair.value).type);
				((DataSource) pair.value).write(out, false);
			} else {
				out.writeByte(4);
				out.writeUTF(pair.value == null ? "" : pair.value.toString());
			}
		}
	}
}
