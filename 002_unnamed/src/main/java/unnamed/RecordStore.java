package unnamed;

/**
 * The application's record stores, opened by name.
 */
public class RecordStore {
	/**
	 * The store, or null when it does not exist and create is false.
	 */
	public RecordEntry openEntry(String name, boolean create) {
		try {
			return new RecordEntry(javax.microedition.rms.RecordStore.openRecordStore(name, create));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Discards the store with all its records.
	 */
	public void open(String name) {
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}
}
