package unnamed;

/**
 * Told when what decides the contact list changes, so the list is built again.
 */
public interface ContactListener {
	void requestRefresh(boolean forceRefresh);
}
