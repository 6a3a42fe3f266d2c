package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every widget, and a panel that stacks its items from top to bottom. One item is the
 * selected one (none, -1, until the panel first has the focus); keys 4 and 5 move the selection
 * and the panel scrolls to keep it in view. A panel
 * with a set height scrolls, one without takes the height of its items.
 */
public class Sprite {
	public int x;
	public int y;
	public int w;
	public int h;
	public boolean visible = true;
	public boolean focused;
	public boolean wrapText;
	public int pendingFrame;
	public int mode;
	/** An item with fill set takes the height its panel has left. */
	public boolean fill;
	Sprite parent;
	Sprite[] items = new Sprite[0];
	Sprite border;
	int selected = -1;
	int spacing;
	int scrollOffset;
	int contentHeight;
	boolean fixedHeight;
	Task task;
	private int[] clip;

	public Sprite() {
	}

	public void setItems(Sprite[] items) {
		this.items = items;
		selected = Math.min(selected, items.length - 1);
	}

	public Sprite[] getItems() {
		return items;
	}

	public void addItem(Sprite item) {
		Sprite[] more = new Sprite[items.length + 1];
		System.arraycopy(items, 0, more, 0, items.length);
		more[items.length] = item;
		setItems(more);
	}

	public void removeAll() {
		items = new Sprite[0];
		selected = -1;
		scrollOffset = 0;
	}

	public void addBorder(Sprite border) {
		this.border = border;
	}

	public int indexOf(Sprite item) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == item) {
				return i;
			}
		}
		return -1;
	}

	public void select(int index) {
		selected = index;
		if (task != null) {
			Task.run(task);
		}
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public Sprite getParent() {
		return parent;
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}

	public void setWidth(int width) {
		w = width;
	}

	public void setHeight(int height) {
		h = height;
		fixedHeight = true;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setBounds(int x, int y, int width, int height) {
		setPosition(x, y);
		setWidth(width);
		setHeight(height);
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean isFocused() {
		return focused;
	}

	/**
	 * Moves the selection to the next item that can take it.
	 */
	public void focusNext() {
		int next = nextSelectable(selected, 1);
		if (next >= 0) {
			select(next);
		}
	}

	/**
	 * Stops the timed redraws this sprite has asked for.
	 */
	public void cancelDraws() {
		ScreenManager.getInstance().cancelDraw(this);
	}

	public void invalidate() {
		ScreenManager.getInstance().requestMenuRepaint();
	}

	public void relayout() {
		layout();
		invalidate();
	}

	/**
	 * Gives each item the panel's width, measures it, then places the items one below the other.
	 */
	public void layout() {
		int used = 0;
		Sprite filler = null;
		for (int i = 0; i < items.length; i++) {
			Sprite item = items[i];
			if (item == null || !item.visible) {
				continue;
			}
			item.parent = this;
			item.setWidth(w);
			item.setPosition(x, y);
			if (item.fill) {
				filler = item;
			} else {
				item.layout();
				used += item.getHeight() + spacing;
			}
		}
		if (filler != null) {
			filler.h = Math.max(0, h - used);
			filler.fixedHeight = true;
			filler.layout();
			used += filler.getHeight();
		}
		contentHeight = used;
		if (!fixedHeight) {
			h = used;
		}
		scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - h));
		int top = y - scrollOffset;
		for (int i = 0; i < items.length; i++) {
			Sprite item = items[i];
			if (item != null && item.visible) {
				item.focused = focused && i == selected;
				item.setPosition(x, top);
				item.layout();
				top += item.getHeight() + spacing;
			}
		}
	}

	public void paint(Graphics g) {
		paint(g, pendingFrame);
	}

	public void paint(Graphics g, int pass) {
		int[] saved = ScreenManager.saveClip(g);
		g.clipRect(x, y, w, h);
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].visible) {
				items[i].paint(g);
			}
		}
		ScreenManager.restoreClip(g, saved);
		if (border != null) {
			border.setBounds(x, y + h - 1, w, 1);
			border.paint(g);
		}
	}

	public void paintFrame(Graphics g, int frame) {
		paint(g, frame);
	}

	public void paintBorder(Graphics g) {
		g.setColor(Constants.itemBorderColor);
		g.drawRect(x, y, getWidth() - 1, getHeight() - 1);
	}

	public void saveClip(Graphics g) {
		clip = ScreenManager.saveClip(g);
	}

	public void restoreClip(Graphics g) {
		ScreenManager.restoreClip(g, clip);
	}

	public boolean isScrollable() {
		return contentHeight > h;
	}

	public boolean isAtBottom() {
		return scrollOffset >= contentHeight - h;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public void setScrollOffset(int offset) {
		scrollOffset = Math.max(0, Math.min(offset, contentHeight - h));
	}

	public void scrollDown() {
		setScrollOffset(scrollOffset + Constants.scrollbarStep);
	}

	public void scrollUp() {
		setScrollOffset(scrollOffset - Constants.scrollbarStep);
	}

	/**
	 * The selected item gets the key first; keys 4 and 5 then move the selection. Returns false at
	 * either end so the screen can move the focus on.
	 */
	public boolean handleKeyPress(int action) {
		if (selected >= 0 && selected < items.length && items[selected] != null
				&& items[selected].handleKeyPress(action)) {
			return true;
		}
		if (action == 4 || action == 5) {
			int next = nextSelectable(selected, action == 4 ? 1 : -1);
			if (next >= 0) {
				select(next);
				scrollToSelected();
				return true;
			}
		}
		return false;
	}

	public boolean handleKeyRepeat(int action) {
		return handleKeyPress(action);
	}

	public boolean handleKeyRelease(int action) {
		return false;
	}

	public boolean canFocus() {
		return nextSelectable(-1, 1) >= 0;
	}

	/**
	 * Selects the first item when entered from above, the last when entered from below.
	 */
	void enter(boolean fromTop) {
		int first = nextSelectable(fromTop ? -1 : items.length, fromTop ? 1 : -1);
		if (first >= 0) {
			selected = first;
		}
	}

	private int nextSelectable(int from, int step) {
		for (int i = from + step; i >= 0 && i < items.length; i += step) {
			if (items[i] != null && items[i].visible) {
				return i;
			}
		}
		return -1;
	}

	private void scrollToSelected() {
		Sprite item = items[selected];
		if (item.y < y) {
			setScrollOffset(scrollOffset - (y - item.y));
		}
		else if (item.y + item.getHeight() > y + h) {
			setScrollOffset(scrollOffset + item.y + item.getHeight() - y - h);
		}
	}
}
