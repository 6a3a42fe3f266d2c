package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A place with server data (kind 15): after the place come title, label, text, footer, note and
 * its attributes, a count then key and value pairs with lower-case keys ("url", "image").
 */
public class DataSet extends DataSource {
	public String title = "";
	public String label = "";
	public String text = "";
	public String footer = "";
	public String note = "";
	public Hashtable attributes = new Hashtable();

	public DataSet() {
		type = 15;
	}

	public void readFrom(DataInputStream in, boolean legacy, int version) throws IOException {
		super.readFrom(in, legacy, version);
		title = in.readUTF();
		label = in.readUTF();
		text = in.readUTF();
		footer = in.readUTF();
		note = in.readUTF();
		attributes.clear();
		for (int n = in.readShort(); n > 0; n--)
			attributes.put(in.readUTF().toLowerCase(), in.readUTF());
	}

	public void write(DataOutputStream out, boolean legacy) throws IOException {
		super.write(out, legacy);
		out.writeUTF(title);
		out.writeUTF(label);
		out.writeUTF(text);
		out.writeUTF(footer);
		out.writeUTF(note);
		out.writeShort(attributes.size());
		for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			out.writeUTF(key);
			out.writeUTF((String) attributes.get(key));
		}
	}

	public Image getImage(boolean large) {
		String path = (String) attributes.get("image");
		return (path == null) ? null : ImageLoader2.load(path);
	}
}
