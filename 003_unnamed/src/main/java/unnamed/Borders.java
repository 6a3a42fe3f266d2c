package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Borders {
	/**
	 * Draws a frame of the given thickness in colors[0] and fills its inside with colors[1]; style 3
	 * rounds the corners.
	 */
	public static void draw(Graphics g, int x, int y, int w, int h, int style, int thickness, int[] colors) {
		int arc = style == 3 ? 6 : 0;
		g.setColor(colors[0]);
		g.fillRoundRect(x, y, w, h, arc, arc);
		g.setColor(colors[1]);
		g.fillRoundRect(x + thickness, y + thickness, w - 2 * thickness, h - 2 * thickness, arc, arc);
	}
}
