package unnamed;

/**
 * Listener of a request sent through NetConnector: each reply, each error, the end of the
 * request, and idle time of the connection.
 */
public interface ApplicationHost {
	void onRequestData(PersistentRecord request, byte code, byte[] data);

	void onRequestError(PersistentRecord request, byte code, String message);

	void onRequestDone(PersistentRecord request);

	void onIdle();
}
