package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every screen: a root panel (menu) laid out over the whole screen above the softkey
 * bar (layout). The focused panel (current) gets the keys first.
 */
public class Screen implements CommandListener {
	public int accountId;
	public Sprite menu = new Sprite();
	public Sprite current;
	public Layout layout;
	public Sprite attachment;
	public int attachmentMode;
	public TextInput controller;

	public Screen(int accountId, Layout layout) {
		this.accountId = accountId;
		this.layout = layout;
	}

	/**
	 * Moves the focus to the given panel of the root panel; a panel with nothing selected yet
	 * selects its first item.
	 */
	public void setCurrent(Sprite panel) {
		if (panel.getSelectedIndex() < 0) {
			panel.enter(true);
		}
		if (current != null && current != panel) {
			current.setFocused(false);
		}
		current = panel;
		int index = menu.indexOf(panel);
		if (index >= 0) {
			menu.selected = index;
		}
		menu.focused = true;
		panel.setFocused(true);
	}

	public void paint(Graphics g) {
		g.setColor(Constants.getColor(-1, 0));
		g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
		if (Background.getImage(Background.getInstance()) != null) {
			Background.getInstance().getPainter().paint(g);
		}
		menu.setBounds(0, 0, Constants.screenWidth, Layout.contentBottom);
		menu.layout();
		menu.paint(g);
		if (layout != null) {
			layout.paint(g);
		}
	}

	/**
	 * The focused panel gets the key first; at its end, keys 4 and 5 move the focus to the next
	 * panel that has something to select.
	 */
	public boolean handleKeyPress(int action) {
		if (current == null) {
			return false;
		}
		if (current.handleKeyPress(action)) {
			return true;
		}
		if (action == 4 || action == 5) {
			int step = action == 4 ? 1 : -1;
			Sprite[] panels = menu.getItems();
			for (int i = menu.indexOf(current) + step; i >= 0 && i < panels.length; i += step) {
				if (panels[i] != null && panels[i].visible && panels[i].canFocus()) {
					panels[i].enter(action == 4);
					setCurrent(panels[i]);
					return true;
				}
			}
		}
		return false;
	}

	public boolean handleKeyRepeat(int action) {
		return handleKeyPress(action);
	}

	public boolean handleKeyRelease(int action) {
		return current != null && current.handleKeyRelease(action);
	}

	/**
	 * Called when this screen is shown; mode is 0 for a plain switch, 1 when an animated one
	 * starts, 2 when it ends, and 3 when an overlay closes over it.
	 */
	public void onShow(Screen previous, boolean pushed, int mode) {
	}

	/**
	 * Called when this screen is left, with the same modes as onShow.
	 */
	public void onHide(Screen next, boolean pushed, int mode) {
	}

	public void handleCommand(Object command) {
	}
}
