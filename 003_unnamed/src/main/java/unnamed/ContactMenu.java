package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list. Built from a ListListener it is virtual: it draws only the rows in view, each bound in
 * turn to the listener's items, and scrolls by rows (topIndex is the first row in view). Built
 * from menu items it is a plain menu; null items are left out.
 */
public final class ContactMenu extends Sprite {
	private ListListener listener;
	private int menuType;
	private int selectedIndex;
	private int topIndex;

	public ContactMenu(ListListener listener, Task task) {
		this.listener = listener;
		setTask(task);
		fill = true;
	}

	public ContactMenu(MenuItem[] menuItems) {
		int count = 0;
		for (int i = 0; i < menuItems.length; i++) {
			if (menuItems[i] != null) {
				count++;
			}
		}
		Sprite[] shown = new Sprite[count];
		for (int i = 0, j = 0; i < menuItems.length; i++) {
			if (menuItems[i] != null) {
				shown[j++] = menuItems[i];
			}
		}
		setItems(shown);
	}

	/**
	 * The kind of menu: 2 is the contact list.
	 */
	public void setMenuType(int menuType) {
		this.menuType = menuType;
	}

	public int getSelectedIndex() {
		return listener == null ? super.getSelectedIndex() : selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		showSelected();
	}

	public void resetSelection() {
		selectedIndex = 0;
		topIndex = 0;
	}

	public int getTopIndex() {
		return topIndex;
	}

	public void setTopIndex(int index) {
		topIndex = index;
	}

	public boolean canFocus() {
		return listener == null ? super.canFocus() : listener.getContactCount() > 0;
	}

	void enter(boolean fromTop) {
		if (listener == null) {
			super.enter(fromTop);
		}
		else {
			setSelectedIndex(fromTop ? 0 : listener.getContactCount() - 1);
		}
	}

	public boolean handleKeyPress(int action) {
		if (listener == null) {
			return super.handleKeyPress(action);
		}
		int count = listener.getContactCount();
		// the selected row takes left and right first
		if ((action == 2 || action == 3) && selectedIndex < count && listener.getTopSprite().handleKeyPress(action)) {
			return true;
		}
		if (action == 6 && selectedIndex < count) {
			if (listener.handleSelect(selectedIndex)) {
				Task.run(task);
			}
			return true;
		}
		if ((action == 4 && selectedIndex + 1 < count) || (action == 5 && selectedIndex > 0)) {
			setSelectedIndex(selectedIndex + (action == 4 ? 1 : -1));
			Task.run(task);
			return true;
		}
		return false;
	}

	public void layout() {
		if (listener == null) {
			super.layout();
		}
		else {
			showSelected();
		}
	}

	public void paint(Graphics g, int pass) {
		if (listener == null) {
			super.paint(g, pass);
			return;
		}
		int[] saved = ScreenManager.saveClip(g);
		g.clipRect(x, y, w, h);
		int top = y;
		for (int i = topIndex; i < listener.getContactCount() && top < y + h; i++) {
			boolean selected = focused && i == selectedIndex;
			listener.setItemState(i, selected);
			Sprite item = selected ? listener.getTopSprite() : listener.getBottomSprite();
			item.focused = selected;
			item.setWidth(w);
			item.setPosition(x, top);
			item.paint(g);
			top += item.getHeight();
		}
		ScreenManager.restoreClip(g, saved);
	}

	/**
	 * Moves topIndex so the selected row is in view; rows are as high as the bottom item.
	 */
	private void showSelected() {
		int count = listener.getContactCount();
		if (count == 0) {
			return;
		}
		selectedIndex = Math.max(0, Math.min(selectedIndex, count - 1));
		listener.setItemState(Math.min(topIndex, count - 1), false);
		int rows = Math.max(1, h / Math.max(1, listener.getBottomSprite().getHeight()) - 1);
		if (selectedIndex < topIndex) {
			topIndex = selectedIndex;
		}
		else if (selectedIndex >= topIndex + rows) {
			topIndex = selectedIndex - rows + 1;
		}
	}
}
