package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the images of server-defined screens through the "cdeck" store, or from the jar.
 */
public final class ImageLoader2 {
	private static CachedResourceLoader loader;

	public static void register(CachedResourceLoader l) {
		loader = l;
	}

	public static void unregister() {
		loader = null;
	}

	public static Image load(String path) {
		if (loader == null)
			return ImageLoader.load(path.startsWith("/") ? path : "/" + path, false);
		return ImageLoader.decode(loader.openResource(path));
	}
}
