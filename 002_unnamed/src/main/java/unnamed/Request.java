/*
 * Writes a route request as a fixed sequence of big-endian fields, which the reader must take in
 * the same order. The buffer goes out as a short length and then its bytes. Each place goes out as
 * its type byte and then its own fields. The flag items go out as a one-byte count, then a type, a
 * limit and an enabled flag for each item.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A route request (type 4). kind: 0 new, 1 and 2 reroute, 5 from a map point, 6 the page
 * chosen by option, 7 extended.
 */
public class Request extends PersistentRecord {
	public int clientVersion;
	public boolean withTraffic;
	public int routeOption;
	public byte kind;
	public int option;
	public boolean sessionValid;
	public int leadValue;
	public int startValue;
	public int bandWidth;
	public byte[] bufferData;
	public DataSource from;
	public DataSource to;
	public Vector flagItems = new Vector();
	public int offset;
	public int count;
	public int routeType;
	public int countdown;
	public int minDelay;
	public boolean keepState;
	public int preference;

	public byte getTypeId() {
		return 4;
	}

	public byte getFlags() {
		return 0;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(clientVersion);
		out.writeBoolean(withTraffic);
		out.writeInt(routeOption);
		out.writeByte(kind);
		out.writeInt(option);
		out.writeBoolean(sessionValid);
		out.writeInt(leadValue);
		out.writeInt(startValue);
		out.writeInt(bandWidth);
		// A null buffer goes out as length 0 with no bytes after it, so the reader sees an empty
		// buffer.
		out.writeShort(bufferData == null ? 0 : bufferData.length);
		if (bufferData != null)
			out.write(bufferData);
		writePlace(out, from);
		writePlace(out, to);
		// The count takes one byte, so it holds 0 to 255 items; for example, 3 items write 3 and
		// then three groups of byte, short and boolean (4 bytes each).
		out.writeByte(flagItems.size());
		for (int i = 0; i < flagItems.size(); i++) {
			MenuItem2 item = (MenuItem2) flagItems.elementAt(i);
			out.writeByte(item.type);
			out.writeShort(item.limit);
			out.writeBoolean(item.enabled);
		}
		out.writeInt(offset);
		out.writeInt(count);
		out.writeInt(routeType);
		out.writeInt(countdown);
		out.writeInt(minDelay);
		out.writeBoolean(keepState);
		out.writeInt(preference);
	}

	/**
	 * A missing place is replaced by a new LocationItem, so both places keep the same layout in
	 * the stream.
	 */
	static void writePlace(DataOutputStream out, DataSource place) throws IOException {
		if (place == null)
			place = new LocationItem();
		out.writeByte(place.type);
		place.write(out, false);
	}
}
