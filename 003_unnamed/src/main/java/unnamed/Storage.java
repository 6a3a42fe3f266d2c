package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the state of a handler in the record store named after it, as one record; one thread at a
 * time.
 */
public final class Storage {
	/**
	 * Throws when nothing is stored yet.
	 */
	public static synchronized void load(Object handler) throws Exception {
		HandlerCallbacks callbacks = (HandlerCallbacks) handler;
		RecordStore store = RecordStore.openRecordStore(callbacks.getHandlerName(), false);
		try {
			callbacks.readState(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
		}
		finally {
			store.closeRecordStore();
		}
	}

	public static synchronized void save(Object handler) throws Exception {
		HandlerCallbacks callbacks = (HandlerCallbacks) handler;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		callbacks.writeState(new DataOutputStream(bytes));
		byte[] data = bytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore(callbacks.getHandlerName(), true);
		try {
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			}
			else {
				store.setRecord(1, data, 0, data.length);
			}
		}
		finally {
			store.closeRecordStore();
		}
	}
}
