package unnamed;

/**
 * Language codes by device language index 1..10.
 */
public final class LanguageNames {
	public static String[] codes = { "", "enus", "enuk", "he", "fr", "de", "nl", "es", "fi", "it", "enuk" };
}
