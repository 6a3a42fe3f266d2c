/*
 * Holds the fonts, mode flags, refresh interval and a table of settings in static fields that
 * other code fills at start and reads later.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Fonts and settings that the MIDlet chooses at start.
 */
public final class AppSettings {
	public static String appName;
	public static FontSet font;
	public static FontSet defaultFont;
	public static FontSet titleFont;
	public static FontSet valueFont;
	public static FontSet primaryFont;
	public static FontSet secondaryFont;
	public static FontSet font0;
	public static FontSet font1;
	public static FontSet font2;
	public static FontSet font3;
	public static FontSet font4;
	public static FontSet font5;
	public static FontSet font6;
	public static String skinId;
	public static boolean legacyMode;
	public static boolean israelMode;
	public static int refreshInterval = 60000;
	/**
	 * Keys are Short objects, so isSet and getSetting box the id the same way before looking it
	 * up. getSetting casts what it finds, so every value stored here must be a String.
	 */
	public static Hashtable settings = new Hashtable();

	public static boolean isSet(short id) {
		return settings.containsKey(new Short(id));
	}

	public static String getSetting(short id) {
		return (String) settings.get(new Short(id));
	}
}
