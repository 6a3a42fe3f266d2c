package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A place: its kind, position in millionths of a degree, name and address. The body on the
 * wire and in the stores is lat, lon (ints), name and address (UTF).
 */
public abstract class DataSource {
	public byte type = -1;
	public byte variant;
	public int lat;
	public int lon;
	public String name = "";
	public String address = "";

	public void clear() {
		type = -1;
		variant = 0;
		lat = lon = 0;
		name = "";
		address = "";
	}

	public final void read(DataInputStream in, boolean legacy, int version) throws IOException {
		readFrom(in, legacy, version);
	}

	public void readFrom(DataInputStream in, boolean legacy, int version) throws IOException {
		lat = in.readInt();
		lon = in.readInt();
		name = in.readUTF();
		address = in.readUTF();
	}

	public void write(DataOutputStream out, boolean legacy) throws IOException {
		out.writeInt(lat);
		out.writeInt(lon);
		out.writeUTF(name == null ? "" : name);
		out.writeUTF(address == null ? "" : address);
	}

	/**
	 * The same position.
	 */
	public final boolean sameAs(DataSource other) {
		return other != null && other.lat == lat && other.lon == lon;
	}

	public final boolean isSameAs(DataSource other) {
		return sameAs(other);
	}

	/**
	 * The same kind, position and name.
	 */
	public final boolean matches(DataSource other) {
		return sameAs(other) && other.type == type && String.valueOf(name).equals(String.valueOf(other.name));
	}

	public Image getImage(boolean large) {
		return null;
	}

	public String getText(boolean full) {
		return (full && address != null && address.length() > 0) ? name + ", " + address : name;
	}

	public String describe(boolean full) {
		return getText(full);
	}
}
