/*
 * Wraps a MIDP record store so callers never see its exceptions: every failure becomes a plain
 * result, such as 0 records, a null record, id -1 or a silent no-op.
 */
package unnamed;

/**
 * An open record store: records are numbered from 1; writing null empties a record.
 */
public class RecordEntry {
	private javax.microedition.rms.RecordStore store;

	RecordEntry(javax.microedition.rms.RecordStore store) {
		this.store = store;
	}

	public int size() {
		try {
			return store.getNumRecords();
		} catch (Exception e) {
			return 0;
		}
	}

	public byte[] read(int id) {
		try {
			return store.getRecord(id);
		} catch (Exception e) {
			return null;
		}
	}

	public int write(byte[] data, int offset, int length) {
		try {
			// Gives the new record's id, counted from 1, or -1 when adding fails.
			return store.addRecord(data, offset, length);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Null data is stored as an empty record, so offset and length should then be 0.
	 */
	public void write(int id, byte[] data, int offset, int length) {
		try {
			store.setRecord(id, (data == null) ? new byte[0] : data, offset, length);
		} catch (Exception e) {
		}
	}

	public void close() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
