package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text cut into lines by TextLayout.wrap. paint draws the next line on each call and gives
 * -1 once every line is drawn, ready to start again.
 */
public class TextBlock {
	public char[] text;
	public int maxLines;
	public int[] lineStart = new int[0];
	public int[] lineEnd = new int[0];
	public int lineCount;
	public int lineWidth;
	public int firstLine;
	private int next;
	FontSet font;
	int widthPx;

	public TextBlock() {
	}

	public TextBlock(char[] text, int maxLines) {
		this.text = text;
		this.maxLines = maxLines;
	}

	public final void setText(String s) {
		setChars((s == null) ? null : s.toCharArray(), false);
	}

	public final void setChars(char[] chars) {
		setChars(chars, false);
	}

	public final void setChars(char[] chars, boolean keepLayout) {
		text = chars;
		lineCount = 0;
		firstLine = 0;
		next = 0;
		if (keepLayout && font != null)
			TextLayout.wrap(this, font, null, null, maxLines, widthPx);
	}

	public final void setContent(char[] chars, boolean keepLayout) {
		setChars(chars, keepLayout);
	}

	public final boolean hasText() {
		return text != null && text.length > 0;
	}

	public final boolean hasLines() {
		return lineCount > 0;
	}

	public final boolean isSingleLine() {
		return lineCount <= 1;
	}

	public final String getText(boolean laidOut) {
		return new String(toChars(laidOut));
	}

	/**
	 * The text, or with laidOut only the part that the lines hold.
	 */
	public final char[] toChars(boolean laidOut) {
		if (text == null)
			return new char[0];
		if (!laidOut || lineCount == 0)
			return text;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lineCount; i++) {
			if (i > 0)
				sb.append(' ');
			sb.append(text, lineStart[i], lineEnd[i] - lineStart[i]);
		}
		return sb.toString().toCharArray();
	}

	/**
	 * Wraps again with the last font and width; true when there are lines to draw.
	 */
	public final boolean layout() {
		if (lineCount == 0 && font != null && hasText())
			TextLayout.wrap(this, font, null, null, maxLines, widthPx);
		next = firstLine;
		return lineCount > 0;
	}

	public final void relayout(Object newFont, boolean keep) {
		if (newFont instanceof FontSet)
			font = (FontSet) newFont;
		lineCount = 0;
		layout();
	}

	public final int paint(Graphics g, FontSet f, int x, int y, int anchor) {
		if (next >= lineCount) {
			next = firstLine;
			return -1;
		}
		int i = next++;
		f.drawChars(text, g, lineStart[i], lineEnd[i] - lineStart[i], x, y, anchor);
		return i;
	}

	public final int drawLine(Graphics g, FontSet f, int x, int y, int anchor) {
		return paint(g, f, x, y, anchor);
	}

	public final void draw(Graphics g, FontSet f, int x, int y, int anchor) {
		next = firstLine;
		while (paint(g, f, x, y, anchor) >= 0)
			y += f.lineHeight;
	}
}
