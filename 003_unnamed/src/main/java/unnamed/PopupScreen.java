package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen shown over the current menu in one of the six popup slots. Its root panel is either
 * placed by the popup itself or, with place(), boxed at the bottom of the screen.
 */
public class PopupScreen extends Screen {
	private int slot = 4;
	private boolean boxed;

	public PopupScreen(int accountId, Layout layout) {
		super(accountId, layout);
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public int getHeight() {
		return Constants.screenHeight - (boxed ? menu.y : 0);
	}

	/**
	 * Lays the root panel out at full width and puts it just above the softkey bar.
	 */
	public void place() {
		menu.setWidth(Constants.screenWidth);
		menu.layout();
		menu.setPosition(0, Layout.contentBottom - menu.getHeight());
		menu.setHeight(menu.getHeight());
		boxed = true;
	}

	public void paint(Graphics g) {
		if (boxed) {
			menu.layout();
			g.setColor(Constants.getColor(accountId, 0));
			g.fillRect(menu.x, menu.y, menu.w, menu.h);
			g.setColor(Constants.itemBorderColor);
			g.drawRect(menu.x, menu.y, menu.w - 1, menu.h - 1);
		}
		else {
			// the popup placed its items itself: each lays out its own content only
			if (!menu.fixedHeight) {
				menu.setBounds(0, 0, Constants.screenWidth, Constants.screenHeight);
			}
			Sprite[] items = menu.getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					items[i].layout();
				}
			}
		}
		menu.paint(g);
		if (layout != null) {
			layout.paint(g);
		}
	}

	public boolean handleKeyPress(int action) {
		return super.handleKeyPress(action) || (layout != null && layout.handleKeyPress(action));
	}
}
