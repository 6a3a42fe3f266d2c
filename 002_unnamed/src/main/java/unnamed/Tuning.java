/*
 * Static settings shared by the whole application; the two timeouts, the duration scale and
 * primaryStandard start at 300, 600, 1000 and true, and the rest stay null, zero or false until
 * assigned.
 */
package unnamed;

/**
 * Application-wide constants and display state.
 */
public final class Tuning {
	public static String appName;
	public static String title;
	public static FontSet icon;
	public static int defaultTimeout = 300;
	public static int rescanTimeout = 600;
	public static int markerStyle;
	public static int durationScale = 1000;
	public static int durationOffset;
	public static boolean primaryStandard = true;
	public static boolean compressEnabled;
	public static boolean dualCharset;
}
