package unnamed;

import ui.Main;

/**
 * The settings of the application, read from its properties (the JAD). A setting for one account,
 * style or community is named "<key>-<id>" and falls back to "<key>"; colours are hex, as 0xRRGGBB.
 */
public final class Device {
	public static final int DEFAULT_ACCOUNT = 0;

	public static String getString(String key, String def) {
		String value = Main.instance.getAppProperty(key);
		return value == null ? def : value.trim();
	}

	public static String getString(int id, String key, String def) {
		return getString(key + "-" + id, getString(key, def));
	}

	public static int getInt(String key, int def) {
		return parseInt(getString(key, null), def);
	}

	public static int getInt(int id, String key, int def) {
		return parseInt(getString(id, key, null), def);
	}

	public static boolean getBoolean(String key, boolean def) {
		return parseBoolean(getString(key, null), def);
	}

	public static boolean getBoolean(int id, String key, boolean def) {
		return parseBoolean(getString(id, key, null), def);
	}

	public static boolean getGlobalBoolean(String key, boolean def) {
		return getBoolean(key, def);
	}

	public static int getColor(String key, int def) {
		return parseInt(getString(key, null), def);
	}

	public static int getStyleColor(int style, String key, int def) {
		return parseInt(getString(style, key, null), def);
	}

	/**
	 * Communities, screens and styles are one per account, so the three counts are one setting.
	 */
	public static int getCommunityCount() {
		return getInt("communityCount", 1);
	}

	public static int getScreenCount() {
		return getCommunityCount();
	}

	public static int getStyleCount() {
		return getCommunityCount();
	}

	/**
	 * The resource folder of a style; style -1 is the global one.
	 */
	public static String getStyleFolder(int style) {
		return style < 0 ? "/" : "/s" + style + "/";
	}

	public static String getVendor() {
		return getString("MIDlet-Vendor", "");
	}

	public static String getModel() {
		return System.getProperty("microedition.platform");
	}

	public static String getPlatform() {
		String platform = getModel();
		return platform == null || platform.indexOf('/') < 0 ? platform : platform.substring(0, platform.indexOf('/'));
	}

	private static int parseInt(String value, int def) {
		if (value == null) {
			return def;
		}
		try {
			return value.startsWith("0x") ? Integer.parseInt(value.substring(2), 16) : Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	private static boolean parseBoolean(String value, boolean def) {
		return value == null ? def : value.equals("true");
	}
}
