package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A line of text on a coloured ground; color is the colour of the text.
 */
public final class TextLabel extends TextLine {
	public int color = Constants.itemTextColor;
	private int backgroundColor = -1;

	public TextLabel(int accountId, String text) {
		setText(text);
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setPadding(int horizontal, int vertical) {
		setMargin(horizontal, vertical);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void paint(Graphics g, int pass) {
		if (backgroundColor != -1) {
			g.setColor(backgroundColor);
			g.fillRect(itemX, itemY, itemWidth, getPreferredHeight());
		}
		setTextColor(color);
		super.paint(g, pass);
	}
}
