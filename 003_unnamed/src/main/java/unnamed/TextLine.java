package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line of text: a title, a label, or one line of a chat (the sender, then the text). With
 * wrapText it wraps onto as many rows as it needs; without, a text too wide runs as a ticker.
 * Kind 0 is a message, 1 a notice kept with the conversation, 2 a local error notice.
 */
public class TextLine extends Sprite {
	public int itemX;
	public int itemY;
	public int itemWidth;
	private String text = "";
	private String sender;
	private int kind;
	private boolean centered;
	private Font font = Constants.defaultFont;
	private int textColor = Constants.itemTextColor;
	private int marginX;
	private int marginY;
	private int insetLeft;
	private int insetTop;
	private int insetRight;
	private int insetBottom;
	private Vector rows = new Vector();

	public TextLine() {
	}

	public TextLine(int accountId, String sender, boolean own, long time, String text) {
		this.sender = sender;
		this.text = text;
		wrapText = true;
		if (own) {
			textColor = Constants.getColor(accountId, 1);
		}
	}

	public TextLine(int accountId, String text, int kind) {
		this.text = text;
		this.kind = kind;
		wrapText = true;
		centered = true;
		font = Constants.italicFont;
		textColor = Constants.notificationColor;
	}

	public static int getLineSpacing() {
		return Constants.itemSpacing;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		layout();
	}

	public String getText() {
		return text;
	}

	public int getKind() {
		return kind;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	/**
	 * 0 aligns to the left, any other value centres.
	 */
	public void setAlign(int align) {
		centered = align != 0;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setMargin(int marginX, int marginY) {
		this.marginX = marginX;
		this.marginY = marginY;
	}

	public void setInsets(int left, int top, int right, int bottom) {
		insetLeft = left;
		insetTop = top;
		insetRight = right;
		insetBottom = bottom;
	}

	public void setWidth(int width) {
		super.setWidth(width);
		itemWidth = width;
		layout();
	}

	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		itemX = x;
		itemY = y;
	}

	public void layout() {
		rows = wrap(shown(), textWidth());
		h = getPreferredHeight();
	}

	public int getHeight() {
		return getPreferredHeight();
	}

	public int getPreferredHeight() {
		return rows.size() * font.getHeight() + 2 * marginY + insetTop + insetBottom;
	}

	public boolean isAnimating() {
		return !wrapText && font.stringWidth(shown()) > textWidth();
	}

	public void paint(Graphics g, int pass) {
		int[] saved = ScreenManager.saveClip(g);
		g.clipRect(itemX, itemY, itemWidth, getPreferredHeight());
		g.setFont(font);
		g.setColor(focused ? Constants.accentColor : textColor);
		int left = itemX + marginX + insetLeft;
		int top = itemY + marginY + insetTop;
		if (isAnimating()) {
			// the ticker moves tickerSpeed pixels a second
			int run = font.stringWidth(shown()) + Constants.tickerSpacing * 4;
			int shift = (int) (System.currentTimeMillis() * Constants.tickerSpeed / 1000 % run);
			g.drawString(shown(), left - shift, top, Graphics.TOP | Graphics.LEFT);
			g.drawString(shown(), left - shift + run, top, Graphics.TOP | Graphics.LEFT);
		}
		else {
			for (int i = 0; i < rows.size(); i++) {
				String row = (String) rows.elementAt(i);
				int rowX = centered ? left + (textWidth() - font.stringWidth(row)) / 2 : left;
				g.drawString(row, rowX, top + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
		ScreenManager.restoreClip(g, saved);
	}

	private String shown() {
		return sender == null ? text : sender + ": " + text;
	}

	private int textWidth() {
		return itemWidth - 2 * marginX - insetLeft - insetRight;
	}

	/**
	 * Breaks the text at spaces into rows no wider than width; a word wider than that breaks
	 * where it must. Without wrapText there is one row.
	 */
	private Vector wrap(String text, int width) {
		Vector result = new Vector();
		if (!wrapText || width <= 0) {
			result.addElement(text);
			return result;
		}
		int start = 0;
		while (start < text.length()) {
			int end = start;
			int lastSpace = -1;
			while (end < text.length() && text.charAt(end) != '\n'
					&& font.substringWidth(text, start, end - start + 1) <= width) {
				if (text.charAt(end) == ' ') {
					lastSpace = end;
				}
				end++;
			}
			if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
				end = lastSpace;
			}
			end = Math.max(end, start + 1);
			result.addElement(text.substring(start, end));
			start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
		}
		if (result.size() == 0) {
			result.addElement("");
		}
		return result;
	}
}
