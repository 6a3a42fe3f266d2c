package unnamed;

/**
 * Told the place found for a position, or why none was found.
 */
public interface ResultListener {
	void onResult(DataSource place);

	void onMessage(String message);
}
