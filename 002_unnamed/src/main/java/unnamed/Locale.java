package unnamed;

/**
 * The language data: the texts and the timing of the voice prompts.
 */
public final class Locale {
	private static Locale instance;
	private static RecordStore store;
	private static String language;
	private Speeds speeds;

	public static void init(RecordStore s, String lang) {
		store = s;
		language = lang;
		instance = null;
	}

	public static Locale load() {
		if (instance == null)
			instance = new Locale();
		return instance;
	}

	public final boolean isReady() {
		return language != null;
	}

	/**
	 * True when the texts of the language are there.
	 */
	public final boolean isAvailable() {
		return Strings.get(47).length() > 0;
	}

	public final Speeds getSpeeds() {
		if (speeds == null)
			speeds = new Speeds();
		return speeds;
	}

	public final void refresh() {
		speeds = null;
	}

	public final void release() {
	}
}
