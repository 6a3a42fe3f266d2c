/*
 * Serves named resources from an index kept in the record store's images directory, and falls back
 * to the classpath. The index is read lazily on first open, and loading it registers this loader
 * with ImageLoader. unloadIndex clears both, so the next open reads the index again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceLoader extends ResourceBase
{	
    private Hashtable indexTable;
	
    public ResourceLoader(RecordStore store)
    {
	super(store);
	resourceDir = "images";
        cache = null;
	return;
    }
	
    public final boolean loadIndex()
    {
	indexTable = StoreBinder.readIndex(resourceDir);
	if (indexTable == null) {
	    indexTable = new Hashtable(0);
	}
	
	ImageLoader.register(this);
	return true;
    }

    public final InputStream openResource(String name)
    {	// Try to read from resource directory first, then try packaged resources
	if (indexTable == null) {
	    loadIndex();
        }

        InputStream stream = null;
        byte [] data = null;
	Integer index = (Integer) indexTable.get(name);	
	if (index != null) {
	    data = StoreBinder.readRecord(resourceDir, index.intValue());
            if (data != null) stream = new ByteArrayInputStream(data);
        }
        // Falls back when the name is not in the index or its record could not be read.
        if (data == null) {
		stream = getClass().getResourceAsStream(name);
	}
	return stream;
    }
	
    protected final void readData(DataInputStream stream) {}
	
    public final void unloadIndex()
    {
	indexTable = null;
	ImageLoader.clear();
	return;
    }

    /**
     * Always returns null, whatever the id.
     */
    public final InputStream openById(int id)
    {
	return null;
    }		
}
