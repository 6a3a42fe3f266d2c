/*
 * Turns a text into rows of runs that Easing.splitLines computes from the shown string, the font
 * and the width inside margins and insets. setText and setWidth both call layout, so the rows and
 * the height follow any change at once. paint then draws either a scrolling ticker of the whole
 * string or each row run by run, with runs of type 2 drawn as emoticon images when one is found.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A line of text: a title, a label, or one line of a chat (the sender, then the text), with the
 * emoticons of the account's style as images. With wrapText it wraps onto as many rows as it
 * needs; without, a text too wide runs as a ticker. Kind 0 is a message, 1 a notice kept with the
 * conversation, 2 a local error notice.
 */
public class TextLine extends Sprite {
	/**
	 * Copies of the position and width kept by setPosition and setWidth; paint and the clip use
	 * these.
	 */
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
	private int accountId = Device.DEFAULT_ACCOUNT;
	/**
	 * The rows from the last layout, each an array of runs; empty until layout first runs.
	 */
	private TextRun[][] rows = new TextRun[0][];

	public TextLine() {
	}

	public TextLine(int accountId, String sender, boolean own, long time, String text) {
		this.accountId = accountId;
		this.sender = sender;
		this.text = text;
		wrapText = true;
		if (own) {
			// The user's own lines take the account's colour 1 instead of the plain text colour.
			textColor = Constants.getColor(accountId, 1);
		}
	}

	public TextLine(int accountId, String text, int kind) {
		this.accountId = accountId;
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
		// Without wrapText the limit is Integer.MAX_VALUE, so width never breaks a row.
		rows = Easing.splitLines(accountId, shown(), font, wrapText ? textWidth() : Integer.MAX_VALUE, false);
		h = getPreferredHeight();
	}

	public int getHeight() {
		return getPreferredHeight();
	}

	public int getPreferredHeight() {
		// At least one row counts, so an empty text still has a row's height. Two rows of 14
		// pixels with marginY 2 and insets of 1 and 1 give 28 + 4 + 2 = 34.
		return Math.max(1, rows.length) * rowHeight() + 2 * marginY + insetTop + insetBottom;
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
			// The time is multiplied as a long before dividing; the remainder is less than run, so
			// the cast to int cannot overflow.
			int shift = (int) (System.currentTimeMillis() * Constants.tickerSpeed / 1000 % run);
			g.drawString(shown(), left - shift, top, Graphics.TOP | Graphics.LEFT);
			g.drawString(shown(), left - shift + run, top, Graphics.TOP | Graphics.LEFT);
		}
		else {
			for (int i = 0; i < rows.length; i++) {
				int rowWidth = 0;
				for (int j = 0; j < rows[i].length; j++) {
					rowWidth += rows[i][j].width;
				}
				// Centring splits the free width: a text width of 100 and a row of 60 start the
				// row 20 pixels in.
				int runX = centered ? left + (textWidth() - rowWidth) / 2 : left;
				for (int j = 0; j < rows[i].length; j++) {
					TextRun run = rows[i][j];
					// When no image matches a type 2 run, the run's characters are drawn as text
					// instead.
					Image image = run.type == 2 ? Emoticons.getInstance(accountId).findEmoticonImage(shown(), run.start, run.end) : null;
					if (image != null) {
						g.drawImage(image, runX, top + i * rowHeight(), Graphics.TOP | Graphics.LEFT);
					}
					else {
						g.drawSubstring(shown(), run.start, run.end - run.start, runX, top + i * rowHeight(), Graphics.TOP | Graphics.LEFT);
					}
					runX += run.width;
				}
			}
		}
		// Puts back the clip that was saved, so the clip of this line does not narrow what is
		// drawn after it.
		ScreenManager.restoreClip(g, saved);
	}

	private int rowHeight() {
		// The row is as high as the font or the tallest run, whichever is more, so emoticon images
		// fit.
		return Math.max(font.getHeight(), Easing.maxRunHeight(rows));
	}

	private String shown() {
		// Run indexes point into this combined string, so layout and paint must both use shown()
		// and not text.
		return sender == null ? text : sender + ": " + text;
	}

	private int textWidth() {
		return itemWidth - 2 * marginX - insetLeft - insetRight;
	}
}
