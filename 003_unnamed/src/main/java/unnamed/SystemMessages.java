package unnamed;

/**
 * The texts of the server's system messages; the text of code n is string 100 + n.
 */
public final class SystemMessages {
	public static String getText(int code, int accountId) {
		String text = Strings.get(accountId, 100 + code);
		return text.length() > 0 ? text : "(" + code + ")";
	}
}
