package unnamed;

/**
 * A request held back until the user confirms it.
 */
public interface SendCallback {
	void dispatch();

	void reportStatus(PersistentRecord record, byte status, String errorText);
}
