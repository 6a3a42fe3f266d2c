package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the application: ActionQueue keeps them, GameCanvas paints the current one and
 * hands it the keys. height is the width of the content area.
 */
public class Action {
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_FIRE = -5;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_CLEAR = -8;

	public int id;
	public String title;
	public int width = 240;
	public int height = 240;
	public int viewHeight = 320;
	public int themeColor = 0x88bb09;
	public NavController app;
	public NavController host;
	public MenuState navigator;
	public BaseScreen3 view;
	private boolean started;

	public Action(int id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * Binds the screen to the controller and its view model, then sizes it to the canvas.
	 */
	final void attach(NavController controller, BaseScreen3 view, int w, int h) {
		app = host = controller;
		this.view = view;
		navigator = (MenuState) controller.getView(-1);
		width = height = w;
		viewHeight = h;
	}

	final void show() {
		if (!started) {
			started = true;
			onStart();
		}
		onShow();
		refresh();
	}

	public void onStart() {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void refresh() {
	}

	public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, viewHeight);
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public final void redraw() {
		GameCanvas.repaintScreen();
	}
}
