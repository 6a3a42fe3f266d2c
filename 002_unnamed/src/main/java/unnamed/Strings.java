/*
 * Loads id-to-text lines from a resource once, on the first request. Later calls only look texts
 * up, optionally replacing a tag, and return strings or char arrays.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * The texts by id, read from /texts.txt: one "id=text" a line. A missing id gives "".
 */
public final class Strings {
	private static Hashtable table;

	/**
	 * Being synchronized lets only one caller build the table. If the resource is missing or
	 * unreadable, the exception is swallowed and the table stays empty or partial, so lookups then
	 * return "".
	 */
	private static synchronized Hashtable table() {
		if (table == null) {
			table = new Hashtable();
			try {
				InputStream in = Strings.class.getResourceAsStream("/texts.txt");
				StringBuffer line = new StringBuffer();
				byte[] chunk = new byte[4096];
				java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
				int n;
				while ((n = in.read(chunk)) > 0)
					bytes.write(chunk, 0, n);
				in.close();
				String all = new String(bytes.toByteArray(), "UTF-8");
				// The loop runs one position past the end and treats it as a newline, so a last
				// line without a trailing newline is still stored.
				for (int i = 0; i <= all.length(); i++) {
					char c = (i < all.length()) ? all.charAt(i) : '\n';
					if (c == '\n') {
						String s = line.toString();
						int eq = s.indexOf('=');
						// Lines with no '=' or with nothing before it are skipped. A non-numeric
						// id throws, which ends parsing for all later lines.
						if (eq > 0)
							table.put(Integer.valueOf(s.substring(0, eq).trim()), s.substring(eq + 1));
						line.setLength(0);
					} else if (c != '\r') {
						line.append(c);
					}
				}
			} catch (Exception e) {
			}
		}
		return table;
	}

	public static String get(int id) {
		String s = (String) table().get(new Integer(id));
		return (s == null) ? "" : s;
	}

	/**
	 * The text with every occurrence of tag replaced by value.
	 */
	public static String get(int id, String tag, String value) {
		String s = get(id);
		if (tag == null || value == null)
			return s;
		int at;
		// Each pass searches again from the start: for text "in %s m" with tag "%s" and value "5",
		// the result is "in 5 m".
		while ((at = s.indexOf(tag)) >= 0)
			s = s.substring(0, at) + value + s.substring(at + tag.length());
		return s;
	}

	public static String format(int id, String tag, String value) {
		return get(id, tag, value);
	}

	public static char[] getTitle(int id) {
		return getChars(id);
	}

	public static char[] getChars(int id) {
		return get(id).toCharArray();
	}

	public static char[] getChars(short id) {
		return get(id).toCharArray();
	}

	/**
	 * The label followed by the separator.
	 */
	public static char[] getLabel(short id, String separator) {
		// For example, a label "Name" with separator ": " gives the characters of "Name: ".
		return (get(id) + separator).toCharArray();
	}

	public static char[] getReplaced(short id, String tag, String value) {
		return get(id, tag, value).toCharArray();
	}
}
