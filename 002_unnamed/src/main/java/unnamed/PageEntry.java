package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A traffic or alternative page: its id, flags (bit 1: not selectable), the route target it
 * stands for and its image once loaded.
 */
public class PageEntry {
	public byte id;
	public int flags;
	public DataSource target;
	public CachedImageData image;

	/**
	 * Its id (byte), flags (int), then the target: kind (byte) and body.
	 */
	public final void read(DataInputStream in) throws IOException {
		id = in.readByte();
		flags = in.readInt();
		byte kind = in.readByte();
		target = (kind == 13) ? new ImageTarget() : (kind == 15) ? (DataSource) new DataSet() : new LocationItem(kind);
		target.read(in, false, 1);
	}
}
