package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter {
	/**
	 * Draws a corner table: row i is a line at y + i that starts corner[0][i] to the right of x and
	 * is corner[1][i] long.
	 */
	public static void drawCorner(Graphics g, int x, int y, int[][] corner) {
		for (int i = 0; i < corner[0].length; i++) {
			g.fillRect(x + corner[0][i], y + i, corner[1][i], 1);
		}
	}

	/**
	 * Fills a rectangle with rounded corners of the given arc sizes, shaded from colors[0] at the
	 * top to colors[1] at the bottom.
	 */
	public static void fillRect(Graphics g, int x, int y, int w, int h, int arcWidth, int arcHeight, int[] colors) {
		int[] saved = ScreenManager.saveClip(g);
		for (int i = 0; i < h; i++) {
			g.setClip(x, y + i, w, 1);
			g.clipRect(saved[0], saved[1], saved[2], saved[3]);
			g.setColor(blend(colors[0], colors[1], i, h));
			g.fillRoundRect(x, y, w, h, arcWidth * 2, arcHeight * 2);
		}
		ScreenManager.restoreClip(g, saved);
	}

	/**
	 * Dims the whole screen under the popup on top: every other row of pixels turns black, which
	 * darkens by half (alpha 127), since drawRGB does not blend on every phone.
	 */
	public static void shadeBackground(Graphics g) {
		g.setColor(0);
		for (int y = 0; y < Constants.screenHeight; y += 256 / Constants.alpha) {
			g.drawLine(0, y, Constants.screenWidth, y);
		}
	}

	private static int blend(int from, int to, int step, int steps) {
		int color = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int a = (from >> shift) & 0xFF;
			int b = (to >> shift) & 0xFF;
			color |= (a + (b - a) * step / Math.max(1, steps - 1)) << shift;
		}
		return color;
	}
}
