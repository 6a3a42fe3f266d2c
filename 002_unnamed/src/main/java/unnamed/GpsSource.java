package unnamed;

/**
 * A source of GPS fixes for the navigation loop.
 */
public interface GpsSource {
	/**
	 * Copies the latest fix and gives how many fixes were published so far.
	 */
	int copyFix(Buffer target);

	int getFixCount();

	/**
	 * 0 while there is no signal.
	 */
	int getStatus();

	void setPriority(int priority);

	void close();
}
