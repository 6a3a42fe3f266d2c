package unnamed;

/**
 * Writes the log to standard output; the level is 2 for tracing, 8 for warnings and 16 for errors.
 */
public final class Log {
	public static void log(String text, int level) {
		System.out.println("[" + level + "] " + text);
	}

	public static void write(String text, int level) {
		log(text, level);
	}

	public static void print(String text, int level) {
		log(text, level);
	}

	public static void error(String where, Throwable e, String text) {
		log(where + ": " + e + " (" + text + ")", 16);
	}
}
