package unnamed;

/**
 * Told whether the server session is ready once its request is answered.
 */
public interface RequestQueue {
	void setReady(boolean ready);
}
