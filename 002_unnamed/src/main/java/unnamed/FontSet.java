/*
 * Wraps a device Font together with its pixel height and a line height two pixels taller. Every
 * draw method sets the font on the Graphics first, so callers need not.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A device font with the measures the screens lay out by.
 */
public class FontSet {
	public Font font;
	public int height;
	public int lineHeight;

	public FontSet(Font font) {
		this.font = font;
		height = font.getHeight();
		// Two pixels of leading: a 14-pixel font gives 16-pixel lines.
		lineHeight = height + 2;
	}

	public final int getBaseline() {
		return font.getBaselinePosition();
	}

	public final int stringWidth(String s) {
		// A null string measures 0 instead of throwing.
		return (s == null) ? 0 : font.stringWidth(s);
	}

	public final int stringWidth(char[] s) {
		return (s == null) ? 0 : font.charsWidth(s, 0, s.length);
	}

	public final int measureText(String s) {
		return stringWidth(s);
	}

	public final void drawChars(char[] s, Graphics g, int x, int y, int anchor) {
		if (s != null)
			drawChars(s, g, 0, s.length, x, y, anchor);
	}

	public final void drawChars(char[] s, Graphics g, int offset, int length, int x, int y, int anchor) {
		// The font is set on each draw because the Graphics may still carry a font from earlier
		// painting.
		g.setFont(font);
		g.drawChars(s, offset, length, x, y, anchor);
	}

	public final void drawText(char[] s, Graphics g, int x, int y, int anchor) {
		drawChars(s, g, x, y, anchor);
	}

	public final void drawChar(char c, Graphics g, int x, int y, int anchor) {
		g.setFont(font);
		g.drawChar(c, x, y, anchor);
	}
}
