/*
 * Opens resources by path, preferring bytes held in the record-store index named "cdeck" over
 * classpath resources. open loads that index and registers with ImageLoader2, openResource opens
 * it lazily if needed, and close drops it so the next openResource reloads it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class CachedResourceLoader extends ResourceProvider{
	
		private Hashtable cache;
		
		public CachedResourceLoader(RecordStore store) {
			super(store);
			storeName = "cdeck";
			basePath = null;
		}
		
		public final boolean open() {
			// A missing index becomes an empty table, so every lookup below simply misses.
			if ((cache = StoreBinder.loadIndex(storeName)) == null) {
				cache = new Hashtable(0);
			}
			ImageLoader2.register(this);
			return true;
		}
		
		public final InputStream openResource(String path) {
			if (cache == null) {
				open();
			}
			InputStream stream = null;
			byte[] data = null;
			if (!path.startsWith("/")) {
				// Example: "img\a.png" becomes "/img/a.png" and is looked up under the key
				// "/cdeck/img/a.png"; a path already starting with "/" keeps any backslashes.
				path = new StringBuffer().append("/").append(path.replace('\\', '/')).toString();
			}
			// stored entries take precedence over bundled resources
			Integer index;
			if (null != (index = (Integer)cache.get(
					new StringBuffer()
					.append("/cdeck").append(path)
					.toString()
				)
			)) {
				data = StoreBinder.read(storeName, index.intValue());
			}
			if (data != null) {
				stream = new ByteArrayInputStream(data);
			} else {
				if ((stream = this.getClass().getResourceAsStream(path)) != null) {
					try {
						// A classpath resource that reports nothing available is closed and
						// treated as absent, so the method returns null.
						if (stream.available() <= 0) {
							stream.close();
							stream = null;
						}
					} catch (IOException ex) {
					}
				}
			}
			return stream;
		}
		
		protected final void readHeader(DataInputStream stream) {
		}
		
		public final InputStream openEntry(int index) {
			return null;
		}
		
		public final void close() {
			cache = null;
			ImageLoader2.unregister();
		}
	}
