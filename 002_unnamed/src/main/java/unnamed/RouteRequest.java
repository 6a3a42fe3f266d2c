package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A place search for route planning (type 0, sent as the record's type id; kind 19 goes as its
 * flags): the region, then the start, end and via texts. The answer (4) lists the places found.
 */
public class RouteRequest extends PersistentRecord {
	public byte type;
	public int kind;
	public String stationCode = "";
	public String regionCode = "";
	public String startLabel = "";
	public String endLabel = "";
	public String start = "";
	public String end = "";
	public String via1 = "";
	public String via2 = "";
	public String via3 = "";
	public boolean ordered;

	public byte getTypeId() {
		return type;
	}

	public byte getFlags() {
		return (byte) kind;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(stationCode);
		out.writeUTF(regionCode);
		out.writeUTF(startLabel);
		out.writeUTF(endLabel);
		out.writeUTF(start);
		out.writeUTF(end);
		out.writeUTF(via1);
		out.writeUTF(via2);
		out.writeUTF(via3);
		out.writeBoolean(ordered);
	}
}
