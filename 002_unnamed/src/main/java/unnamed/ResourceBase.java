package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads resources from a record store directory, falling back to the jar.
 */
public abstract class ResourceBase {
	public String resourceDir;
	public Object cache;
	protected RecordStore store;

	public ResourceBase(RecordStore store) {
		this.store = store;
	}

	public abstract InputStream openResource(String name);

	public abstract InputStream openById(int id);

	protected abstract void readData(DataInputStream stream);
}
