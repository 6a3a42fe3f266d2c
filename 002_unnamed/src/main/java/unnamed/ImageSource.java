package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images named by a screen description.
 */
public final class ImageSource {
	public static Image load(String path) {
		return ImageLoader2.load(path);
	}
}
