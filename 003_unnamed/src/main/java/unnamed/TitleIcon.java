package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The icon at the left of a title bar: the service's, or the lock of an authorization.
 */
public final class TitleIcon extends Sprite {
	private Image image;

	public TitleIcon(int accountId, boolean authorize) {
		image = Constants.getImage(authorize ? "authorize.png" : "title.png");
	}

	public int getHeight() {
		return image == null ? 0 : image.getHeight() + 2;
	}

	public void paint(Graphics g, int pass) {
		if (image != null) {
			g.drawImage(image, x + Constants.titleLeft, y + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
