/*
 * Draws whichever Action is current on the single LCDUI canvas. While none is set, it draws a
 * white background with a centred splash image instead. Key presses and releases go to that Action
 * after game keys are turned into Action key codes. The static repaintScreen and setScreen reach
 * the most recently constructed instance and do nothing before one exists.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one Canvas of the application: it paints the current screen of the ActionQueue, or the
 * splash image before there is one, and hands the keys to that screen.
 */
public class GameCanvas extends Canvas {
	private static GameCanvas instance;
	public FontSet view = new FontSet(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	private Image splash;
	private Action current;
	private int areaX, areaY, areaWidth, areaHeight;

	public GameCanvas() {
		instance = this;
	}

	static void repaintScreen() {
		if (instance != null)
			instance.repaint();
	}

	/**
	 * Makes the screen current, sized to the canvas.
	 */
	static void setScreen(Action action) {
		if (instance != null) {
			instance.current = action;
			instance.repaint();
		}
	}

	public final void setFullScreen(boolean on) {
		setFullScreenMode(on);
	}

	public final void showImage(Image image) {
		splash = image;
		repaint();
		// serviceRepaints blocks until the pending paint is done, so the splash is on screen
		// before showImage returns.
		serviceRepaints();
	}

	public final void setArea(int x, int y, int w, int h) {
		areaX = x;
		areaY = y;
		areaWidth = w;
		areaHeight = h;
	}

	public final void release() {
		current = null;
		splash = null;
	}

	protected void paint(Graphics g) {
		// Read once into a local, so a concurrent setScreen cannot swap the screen between the
		// null check and the call.
		Action a = current;
		if (a != null) {
			// The screen's sizes are refreshed on every paint, so a change such as full-screen
			// mode reaches it on the next paint.
			a.width = a.height = getWidth();
			a.viewHeight = getHeight();
			a.paint(g);
		} else {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (splash != null)
				g.drawImage(splash, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	protected void keyPressed(int keyCode) {
		Action a = current;
		if (a != null)
			a.keyPressed(translate(keyCode));
	}

	protected void keyReleased(int keyCode) {
		Action a = current;
		if (a != null)
			a.keyReleased(translate(keyCode));
	}

	private int translate(int keyCode) {
		// Negative codes, which MIDP leaves to device-specific keys such as soft keys, pass
		// through unchanged.
		if (keyCode < 0)
			return keyCode;
		// getGameAction throws for codes the device does not map; the raw code is then kept.
		try {
			switch (getGameAction(keyCode)) {
			case UP:
				return Action.KEY_UP;
			case DOWN:
				return Action.KEY_DOWN;
			case LEFT:
				return Action.KEY_LEFT;
			case RIGHT:
				return Action.KEY_RIGHT;
			case FIRE:
				return Action.KEY_FIRE;
			}
		} catch (Exception e) {
		}
		// Keys with no game action, such as digits, reach the screen as their raw code.
		return keyCode;
	}
}
