/*
 * Texts are looked up by their number, and the table of all texts is read from the resource once,
 * on the first lookup, then kept for the run. A lookup for an account first tries the key with the
 * account appended and falls back to the plain key. A key with no text gives the empty string
 * rather than null, so callers can test its length. format builds on the account lookup and fills
 * in one value.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The texts of the screens, read from /strings.txt: one "<id>=<text>" a line. A text for one
 * account is "<id>-<account>=<text>" and wins over the plain one. Id 5 is the service's name.
 */
public final class Strings {
	/**
	 * Each constant is a key into the table: the number that starts a line of the strings file.
	 */
	public static final int ADDRESS_LABEL = 10;
	public static final int ADD_CONTACT = 11;
	public static final int ADD_CONTACT_HELP = 12;
	public static final int ADD_CONTACT_TITLE = 13;
	public static final int ADD_LABEL = 14;
	public static final int ALERT_TITLE = 15;
	public static final int AUTHORIZE_TITLE = 16;
	public static final int BACK = 17;
	public static final int BACK_COMMAND_LABEL = 18;
	public static final int BACK_LABEL = 19;
	public static final int BLOCK = 20;
	public static final int BLOCKED_CONTACT_NOTICE = 21;
	public static final int CAMERA_ERROR = 22;
	public static final int CANCEL = 23;
	public static final int CANCELLING_TEXT = 24;
	public static final int CANCEL_LABEL = 25;
	public static final int DEFAULT_AUTHORIZE_TITLE = 26;
	public static final int DEFAULT_CANCEL_LABEL = 27;
	public static final int DEFAULT_OK_LABEL = 28;
	public static final int DEFAULT_TEMPLATE_TEXT = 29;
	public static final int DISABLE_T9 = 30;
	public static final int DUPLICATE_CONTACT_TEXT = 31;
	public static final int EMOTICONS = 32;
	public static final int ENABLE_T9 = 33;
	public static final int END_CHAT = 34;
	public static final int ERROR_TITLE = 35;
	public static final int INVALID_ADDRESS_TEXT = 36;
	public static final int INVALID_USERNAME_TEXT = 37;
	public static final int LAST_MESSAGE_TIME = 38;
	public static final int MENU = 39;
	public static final int NOT_ALLOWED_TEXT = 40;
	public static final int NOT_CONNECTED_NOTICE = 41;
	public static final int NOT_ENABLED_TEXT = 42;
	public static final int NO_CONTACTS_TEXT = 43;
	public static final int NO_MATCHES_TEXT = 44;
	public static final int NO_VISIBLE_CONTACTS_TEXT = 45;
	public static final int OFFLINE_CONTACT_NOTICE = 46;
	public static final int OK = 47;
	public static final int OK_COMMAND = 48;
	public static final int OK_COMMAND_LABEL = 49;
	public static final int OK_LABEL = 50;
	public static final int OPTIONS_LABEL = 51;
	public static final int QUICK_TEXT = 52;
	public static final int REPLY_TITLE = 53;
	public static final int SAVE_LABEL = 54;
	public static final int SELECT_COMMAND = 55;
	public static final int SELF_NAME = 56;
	public static final int SEND = 57;
	public static final int SEND_LABEL = 58;
	public static final int SEND_PICTURE = 59;
	public static final int SEND_TITLE = 60;
	public static final int TEMPLATE_TITLE = 61;
	public static final int TEXT_OPTIONS = 62;
	public static final int USERNAME_LABEL = 63;
	public static final int SIGNING_IN_TEXT = 64;
	public static final int EXIT = 65;
	public static final int HELP = 66;
	public static final int PRESENCE_NOTICE = 67;
	public static final int QUICK_TEXT_EDIT = 68;
	public static final int PICTURE_SENT = 69;

	/**
	 * Stays null until table() first runs; after that it holds every line read, by key string.
	 */
	private static Hashtable texts;

	public static String get(int key) {
		return text(String.valueOf(key));
	}

	public static String get(int accountId, int key) {
		return get(accountId, key, false);
	}

	/**
	 * With shared set the account's own text is passed over for the common one.
	 */
	public static String get(int accountId, int key, boolean shared) {
		// For key 35 and account 2 the key "35-2" is tried first; when it is missing, or shared is
		// set, the plain key "35" is used.
		String text = shared ? null : (String) table().get(key + "-" + accountId);
		return text != null ? text : get(key);
	}

	/**
	 * Puts the value in place of the first '%' of the text.
	 */
	public static String format(int accountId, int key, String value) {
		String text = get(accountId, key);
		int at = text.indexOf('%');
		// Only the first '%' is replaced: "Hi %!" with "Bo" gives "Hi Bo!". A text without '%'
		// comes back unchanged.
		return at < 0 ? text : text.substring(0, at) + value + text.substring(at + 1);
	}

	private static String text(String key) {
		String text = (String) table().get(key);
		// An unknown key gives "" so callers such as SystemMessages can check the length for a
		// fallback.
		return text != null ? text : "";
	}

	/**
	 * Synchronized so two threads cannot both build the table; one that waits gets the table the
	 * other built.
	 */
	private static synchronized Hashtable table() {
		if (texts == null) {
			texts = new Hashtable();
			byte[] data = ResourceLoader.getInstance().loadResource("/strings.txt");
			String all;
			try {
				all = new String(data, "UTF-8");
			}
			catch (java.io.UnsupportedEncodingException e) {
				// If UTF-8 is not supported, the bytes are read in the platform's default
				// encoding.
				all = new String(data);
			}
			int start = 0;
			while (start < all.length()) {
				int end = all.indexOf('\n', start);
				if (end < 0) {
					end = all.length();
				}
				// trim drops the '\r' of a CRLF line and any spaces around both key and text.
				String line = all.substring(start, end).trim();
				int eq = line.indexOf('=');
				// Splits at the first '=', so a text may itself hold '='. Lines with no '=' or
				// starting with '=' are skipped, and a key that comes again replaces the earlier
				// text.
				if (eq > 0) {
					texts.put(line.substring(0, eq), line.substring(eq + 1));
				}
				// Steps past the newline; for a last line without one, end equals the length and
				// the loop ends.
				start = end + 1;
			}
		}
		return texts;
	}
}
