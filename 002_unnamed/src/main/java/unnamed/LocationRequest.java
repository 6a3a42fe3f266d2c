package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the server for the place at a position (type 10); the answer (14) describes it.
 */
public class LocationRequest extends PersistentRecord {
	public int lat;
	public int lon;

	public byte getTypeId() {
		return 10;
	}

	public byte getFlags() {
		return 0;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(lat);
		out.writeInt(lon);
	}
}
