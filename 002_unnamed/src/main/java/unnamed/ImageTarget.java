package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A point of interest (kind 13): after the place come its POI type, title, label, text, footer
 * and note. Its icon comes from the POI icon cache.
 */
public class ImageTarget extends DataSource {
	private static PoiIconCache iconCache;
	public int poiType;
	public String title = "";
	public String label = "";
	public String text = "";
	public String footer = "";
	public String note = "";

	public ImageTarget() {
		type = 13;
	}

	public static void setIconCache(PoiIconCache cache) {
		iconCache = cache;
	}

	public void readFrom(DataInputStream in, boolean legacy, int version) throws IOException {
		super.readFrom(in, legacy, version);
		poiType = in.readInt();
		title = in.readUTF();
		label = in.readUTF();
		text = in.readUTF();
		footer = in.readUTF();
		note = in.readUTF();
	}

	public void write(DataOutputStream out, boolean legacy) throws IOException {
		super.write(out, legacy);
		out.writeInt(poiType);
		out.writeUTF(title);
		out.writeUTF(label);
		out.writeUTF(text);
		out.writeUTF(footer);
		out.writeUTF(note);
	}

	public Image getImage(boolean large) {
		return (iconCache == null) ? null : iconCache.getPoiIcon(poiType, true);
	}
}
