package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images through the registered ResourceLoader, or from the jar; cached ones are kept.
 */
public final class ImageLoader {
	private static ResourceLoader loader;
	private static Hashtable cache = new Hashtable();

	public static void register(ResourceLoader l) {
		loader = l;
	}

	public static void clear() {
		cache.clear();
	}

	public static Image load(String path) {
		return load(path, false);
	}

	/**
	 * The image, or null when it is missing or unreadable; with keep it is cached.
	 */
	public static Image load(String path, boolean keep) {
		Image img = (Image) cache.get(path);
		if (img != null)
			return img;
		img = decode((loader != null) ? loader.openResource(path) : ImageLoader.class.getResourceAsStream(path));
		if (img != null && keep)
			cache.put(path, img);
		return img;
	}

	static Image decode(InputStream in) {
		if (in == null)
			return null;
		try {
			Image img = Image.createImage(in);
			in.close();
			return img;
		} catch (Exception e) {
			return null;
		}
	}
}
