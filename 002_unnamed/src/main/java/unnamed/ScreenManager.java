package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the service screens the server sent: a document of screen elements, each with an id and
 * the elements of its items, commands and parameters. find locates a screen; begin then tells
 * the listener its elements (start tag, text, end tag) until the screen ends; the elements inside
 * an item go to that item. commit ends the reading.
 */
public final class ScreenManager {
	private static String document = "";
	private static int screenStart = -1;
	private static ScreenListener listener;
	private static ConfirmDialog item;
	private static int itemDepth;

	public static void load(String doc) {
		document = doc;
		screenStart = -1;
	}

	/**
	 * The attributes of the screen with the id ("" for the first), or null when there is none.
	 */
	public static Hashtable find(String id) {
		int p = 0;
		while ((p = document.indexOf("<screen", p)) >= 0) {
			Hashtable attributes = new Hashtable();
			StringBuffer name = new StringBuffer();
			int end = readTag(p, name, attributes);
			if (name.toString().equals("screen") && (id.length() == 0 || id.equalsIgnoreCase((String) attributes.get("id")))) {
				screenStart = end;
				return attributes;
			}
			p = end;
		}
		return null;
	}

	/**
	 * The text of the first element with the name, or null.
	 */
	public static String text(String element) {
		int p = document.indexOf("<" + element + ">");
		int end = document.indexOf("</" + element + ">");
		return (p < 0 || end < p) ? null : decode(document.substring(p + element.length() + 2, end).trim());
	}

	public static void begin(ScreenListener l) {
		listener = l;
		item = null;
		Vector open = new Vector();
		StringBuffer text = new StringBuffer();
		int p = screenStart;
		while (listener != null && p >= 0 && p < document.length()) {
			char c = document.charAt(p);
			if (c != '<') {
				text.append(c);
				p++;
				continue;
			}
			StringBuffer name = new StringBuffer();
			Hashtable attributes = new Hashtable();
			int end = readTag(p, name, attributes);
			String tag = name.toString();
			if (tag.startsWith("/")) {
				endElement(tag.substring(1), text.toString().trim(), open);
			} else if (!tag.startsWith("!")) {
				open.addElement(tag);
				if (item != null)
					item.applyTag(tag, attributes);
				else
					listener.parseElement(tag, attributes);
				if (listener != null && item != null && itemDepth == 0)
					itemDepth = open.size();
				if (document.charAt(end - 2) == '/')
					endElement(tag, "", open);
			}
			text.setLength(0);
			p = end;
		}
		listener = null;
	}

	/**
	 * The item whose elements follow.
	 */
	public static void setItem(ConfirmDialog i) {
		item = i;
		itemDepth = 0;
	}

	public static void commit() {
		listener = null;
	}

	private static void endElement(String tag, String text, Vector open) {
		if (item != null && open.size() == itemDepth) {
			item.finishItem(tag);
			item = null;
		} else if (item != null) {
			if (text.length() > 0)
				item.applyStringAttribute(tag, decode(text));
		} else {
			if (text.length() > 0)
				listener.parseAttribute(tag, decode(text));
			if (open.size() > 0)
				open.removeElementAt(open.size() - 1);
			listener.onScreenEvent(tag);
			return;
		}
		open.removeElementAt(open.size() - 1);
	}

	/**
	 * Reads the tag at p into its name and attributes; gives the position after it.
	 */
	private static int readTag(int p, StringBuffer name, Hashtable attributes) {
		int end = document.indexOf('>', p);
		String tag = document.substring(p + 1, end);
		if (tag.endsWith("/"))
			tag = tag.substring(0, tag.length() - 1);
		int i = 0;
		while (i < tag.length() && tag.charAt(i) > ' ')
			i++;
		name.append(tag.substring(0, i));
		while (true) {
			int eq = tag.indexOf('=', i);
			if (eq < 0)
				break;
			int open = tag.indexOf('"', eq);
			int close = tag.indexOf('"', open + 1);
			attributes.put(tag.substring(i, eq).trim().toLowerCase(), decode(tag.substring(open + 1, close)));
			i = close + 1;
		}
		return end + 1;
	}

	private static String decode(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			int semi;
			if (s.charAt(i) == '&' && (semi = s.indexOf(';', i)) > 0) {
				String entity = s.substring(i + 1, semi);
				b.append(entity.equals("lt") ? '<' : entity.equals("gt") ? '>' : entity.equals("quot") ? '"' : '&');
				i = semi;
			} else {
				b.append(s.charAt(i));
			}
		}
		return b.toString();
	}
}
