/*
 * Static pass-throughs to Strings: each one-id getter returns Strings.get(id), and format behaves
 * exactly like the three-argument get.
 */
package unnamed;

/**
 * Message texts by id; they share the one table of Strings.
 */
public final class Messages {
	public static String get(int id) {
		return Strings.get(id);
	}

	public static String get(int id, String tag, String value) {
		return Strings.get(id, tag, value);
	}

	public static String format(int id, String tag, String value) {
		return Strings.get(id, tag, value);
	}

	/**
	 * The only member that returns a char array, through Strings.getChars.
	 */
	public static char[] chars(int id) {
		return Strings.getChars(id);
	}

	public static String text(int id) {
		return Strings.get(id);
	}

	public static String getText(int id) {
		return Strings.get(id);
	}

	public static String getTitle(int id) {
		return Strings.get(id);
	}
}
