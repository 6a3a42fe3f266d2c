package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The guidance screen of views 400 and 401: the maneuver with its image, the distance to it and
 * the distance left, and the text of the guidance, as the navigation loop sets them on each fix.
 */
public final class GuidanceScreen extends MapScreen {
	public GuidanceScreen(int id, BaseScreen3 owner) {
		super(id, owner);
	}

	public final void onStart() {
		midletHost = app;
		LayoutRect area = new LayoutRect();
		area.width = area.extent = width;
		area.bottomEdge = viewHeight;
		onLayoutChanged(area, 0, viewHeight);
		screenWidth = width;
		bottomY = viewHeight - 4;
		panelX = 4;
		panelRight = width - 8;
		rowIndex = 2;
		textX = width / 2;
		textY = viewHeight / 2;
		statusY = width - 8;
		initLayout();
		initMenu();
		refreshMenu();
	}

	protected final void updateMenuItems() {
	}

	/**
	 * The distance to the maneuver and the distance left, in km with one decimal.
	 */
	protected final void onUpdate(int flags) {
		distanceChars = format(positionSource.getProgress()).toCharArray();
		timeChars = format(positionSource.getDistance()).toCharArray();
	}

	private static String format(int metres) {
		if (metres < 0)
			return "--";
		return (metres / 1000) + "." + (metres % 1000 / 100);
	}

	/**
	 * The guidance, with the menu entry the left soft key has chosen at the bottom.
	 */
	public final void paint(Graphics g) {
		updateState(0xffff);
		g.setColor(backColor);
		g.fillRect(0, 0, width, viewHeight);
		paintLabel(g, textColor);
		paintManeuver(g);
		paintTip(g);
		paintStatus(g);
		String label = getMenuEntry().getLabel();
		g.setColor(textColor);
		if (label != null)
			font.drawChars(label.toCharArray(), g, 4, viewHeight - font.height - 2, Graphics.TOP | Graphics.LEFT);
	}

	private MenuItem getMenuEntry() {
		return (MenuItem) menuEntries.elementAt(getSelectedIndex());
	}

	/**
	 * The left soft key moves to the next menu entry and select runs it; the number keys and #
	 * are the guidance keys; the right soft key and clear leave.
	 */
	public final void keyPressed(int keyCode) {
		if (keyCode == KEY_CLEAR || keyCode == KEY_SOFT_RIGHT)
			app.popQueue();
		else if (keyCode == KEY_SOFT_LEFT)
			selectItem((getSelectedIndex() + 1) % menuEntries.size());
		else if (keyCode == KEY_FIRE)
			onMenuItemChanged(getMenuEntry());
		else
			handleKey(2, keyCode);
		redraw();
	}
}
