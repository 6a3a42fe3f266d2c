/*
 * Loads the image named by the setting wallpaper once, on the first getInstance call, and holds a
 * Sprite painter built with this instance. The static getters take the instance as an argument and
 * give that painter what it needs: the image, the screen and the centring offsets.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * The wallpaper: the image of the setting "wallpaper", centred on the screen, painted under every
 * screen by its painter.
 */
public final class Background {
	private static Background instance;
	private Image image;
	private Sprite painter = new BackgroundPainter(this);

	public static synchronized Background getInstance() {
		if (instance == null) {
			instance = new Background();
			String name = Device.getString("wallpaper", null);
			instance.image = name == null ? null : Constants.getImage(name);
		}
		return instance;
	}

	public Sprite getPainter() {
		return painter;
	}

	public static Canvas getScreen(Background background) {
		return ScreenManager.getInstance();
	}

	public static Image getImage(Background background) {
		return background.image;
	}

	/**
	 * Centres the image: a 240-pixel screen and a 200-pixel image give (240 - 200) / 2 = 20, and
	 * an image wider than the screen gives a negative offset.
	 */
	public static int getX(Background background) {
		return (Constants.screenWidth - background.image.getWidth()) / 2;
	}

	public static int getY(Background background) {
		return (Constants.screenHeight - background.image.getHeight()) / 2;
	}
}
