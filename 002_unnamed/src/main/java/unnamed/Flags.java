/*
 * Process-wide static settings that screens and route requests read and write directly. Nothing
 * here locks or stores them, so each reader sees whatever value was last assigned.
 */
package unnamed;

/**
 * Session and preference flags shared by the screens and the route requests.
 */
public final class Flags {
	public static boolean onlineMode = true;
	public static boolean notifyOnStop;
	public static boolean trafficFeature;
	public static boolean trafficOff;
	public static boolean sessionValid = true;
	public static boolean sessionExpired;
	/**
	 * In milliseconds, so 60000 is one minute.
	 */
	public static int requestTimeout = 60000;
	public static int clientVersion = 1;
	public static int routeOption;
	public static int routeType;
	public static int preference;
	public static boolean primaryEnabled;
	public static boolean primaryAvailable = true;
	public static boolean secondaryEnabled;
	public static boolean readOnly;
	public static boolean itemEnabled;
	public static boolean itemAvailable = true;
	public static boolean exportEnabled;
	public static boolean extraEnabled;
	public static int displayMode;
	public static int unitMode;
	public static int detailLevel;
	public static String[] choices = { "English (UK)" };
	public static int choiceIndex;
	public static int optionMask;
	public static int filterMask;
	public static boolean filterAvailable = true;
	public static boolean changed;
	public static boolean enabled;

	/**
	 * Text id of the unit system in use.
	 */
	public static short labelId() {
		// Gives text id 450 for unit mode 0 and 451 for any other value, including negative ones.
		return (short) ((unitMode == 0) ? 450 : 451);
	}
}
