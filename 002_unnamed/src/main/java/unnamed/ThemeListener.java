package unnamed;

/**
 * Told when the night colours are switched on or off.
 */
public interface ThemeListener {
	void setNightMode(boolean night);
}
