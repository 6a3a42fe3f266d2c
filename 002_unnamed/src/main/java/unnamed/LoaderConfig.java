/*
 * Holds one static, mutable default mode, starting at 2.
 */
package unnamed;

public final class LoaderConfig {
	public static int defaultMode = 2;
}
