package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A carousel shown over the bottom of a menu screen: left and right (2 and 3) go through its
 * items, and when it hides again (after the CarousellTime setting) the item it stopped at runs.
 * It is there only with more than one item.
 */
public class Overlay extends Sprite {
	public boolean isAvailable() {
		return items.length > 1;
	}

	public void setActive(boolean active) {
		setFocused(active);
		if (!active) {
			items[selected].handleKeyPress(6);
		}
	}

	public Focusable getFocusable() {
		return (Focusable) items[selected];
	}

	public boolean handleKeyPress(int action) {
		if (action != 2 && action != 3) {
			return false;
		}
		selected = (selected + (action == 3 ? 1 : items.length - 1)) % items.length;
		return true;
	}

	public void layout() {
		h = Constants.menuFont.getHeight() + 2 * Constants.menuItemSpacing;
	}

	public void paint(Graphics g, int pass) {
		Sprite item = items[selected];
		item.setWidth(w);
		item.setPosition(x, y);
		item.focused = true;
		item.paint(g);
		g.setColor(Constants.menuTextColor);
		g.setFont(Constants.menuFont);
		g.drawString("<", x + 1, y + Constants.menuItemSpacing, Graphics.TOP | Graphics.LEFT);
		g.drawString(">", x + w - 1, y + Constants.menuItemSpacing, Graphics.TOP | Graphics.RIGHT);
	}
}
