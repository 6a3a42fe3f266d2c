/*
 * Base for full-screen actions that keep a list of MenuItems and a selected index, which
 * subclasses draw and move. onShow binds the host and, when no model is set yet, fetches view 500
 * as the model.
 */
package unnamed;

import java.util.Vector;

/**
 * A full-screen view with a menu of items that the keys select, drawn by the subclass.
 */
public abstract class MenuScreen extends Action {
	public NavController midletHost;
	public int screenState;
	public int backColor;
	public int lineColor;
	public int textColor;
	public GameController model;
	protected Vector menuEntries = new Vector();
	private int selectedIndex;

	public MenuScreen(int id, Object owner) {
		super(id, null);
		screenState = id;
	}

	public final void addItem(MenuItem item) {
		menuEntries.addElement(item);
	}

	public final void selectItem(int i) {
		// Not range-checked; callers keep it inside the entry list, for example by wrapping modulo
		// the entry count.
		selectedIndex = i;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void invalidate() {
		redraw();
	}

	public final void repaintRegion(int x, int y, int w, int h) {
		// The region is ignored and the whole canvas repaints.
		GameCanvas.repaintScreen();
	}

	public void onShow() {
		midletHost = app;
		if (model == null && app != null)
			model = (GameController) app.getView(500);
	}
}
