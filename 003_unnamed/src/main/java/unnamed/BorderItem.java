package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A line across a panel, in the account's text colour, thickness pixels high.
 */
public final class BorderItem extends Sprite {
	private int color;
	private int thickness;

	public BorderItem(int accountId, int thickness) {
		this.color = Constants.getColor(accountId, 1);
		this.thickness = thickness;
	}

	public void paint(Graphics g, int pass) {
		g.setColor(color);
		g.fillRect(x, y, w, thickness);
	}
}
