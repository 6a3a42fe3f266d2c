package unnamed;

/**
 * Language codes this build ships.
 */
public final class LanguageList {
	public static String[] codes = { "enuk" };
}
