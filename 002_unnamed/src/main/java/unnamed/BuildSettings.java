/*
 * Compile-time switches: logging off and network access on, both constants.
 */
package unnamed;

public final class BuildSettings {
	public static final boolean logsEnabled = false;
	public static final boolean networkEnabled = true;
}
