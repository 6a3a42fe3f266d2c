package unnamed;

/**
 * Text resources by id as characters; they share the one table of Strings.
 */
public final class TextResources {
	public static char[] get(int id) {
		return Strings.getChars(id);
	}

	public static char[] getReplaced(int id, String tag, String value) {
		return Strings.get(id, tag, value).toCharArray();
	}
}
