package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads resources from a named record store, falling back to the jar.
 */
public abstract class ResourceProvider {
	public String storeName;
	public String basePath;
	protected RecordStore store;

	public ResourceProvider(RecordStore store) {
		this.store = store;
	}

	public abstract boolean open();

	public abstract InputStream openResource(String path);

	public abstract InputStream openEntry(int index);

	protected abstract void readHeader(DataInputStream stream);

	public abstract void close();
}
