/*
 * Sets ResourceConfig.language, either from the controller on start or to a requested code that
 * LanguageList ships. switchLanguage returns FAILED for null, SWITCHED on a match and MISSING
 * otherwise, leaving the language unchanged in those cases.
 */
package unnamed;

/**
 * Checks, after a new version is installed, that the chosen language is shipped.
 */
public class LanguageSwitcher {
	public static final int FAILED = 0;
	public static final int MISSING = 1;
	public static final int SWITCHED = 2;
	private int timeout;
	private NavController controller;

	public LanguageSwitcher(int timeout, NavController controller) {
		this.timeout = timeout;
		this.controller = controller;
	}

	public void start() {
		ResourceConfig.language = controller.getLanguage(true);
	}

	public int switchLanguage(String lang) {
		if (lang == null)
			return FAILED;
		for (int i = 0; i < LanguageList.codes.length; i++)
			if (LanguageList.codes[i].equals(lang)) {
				ResourceConfig.language = lang;
				return SWITCHED;
			}
		return MISSING;
	}
}
