/*
 * Draws a screen in three bands: a title bar of TITLE_HEIGHT, a content area, and a soft key bar
 * of SOFTKEY_HEIGHT. A subclass's paintContent calls beginPaint first. That clips and translates
 * the Graphics so content drawn at y 0 lands under the title, shifted up by scrollY. It then calls
 * finishPaint, which restores the origin, records the height drawn and paints the soft key labels.
 * keyPressed uses that recorded height to scroll a page at a time, and maps the soft keys to the
 * first command and to popping the queue.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen with a title bar, a content area that scrolls and a soft key bar. Subclasses paint
 * the content between beginPaint and finishPaint, which give the content height.
 */
public class BaseScreen extends Action {
	public static final int TITLE_HEIGHT = 18;
	public static final int SOFTKEY_HEIGHT = 18;

	public int eventCode;
	public int foregroundColor = 0x2b3b41;
	public int textColor = 0x2b3b41;
	public String gpsFixText = "";
	protected String header;
	protected int headerAlign;
	protected byte commandKey;
	protected Vector commands = new Vector();
	/**
	 * The array grows one slot per addSoftKey call. Code 6 among these codes is what gives the
	 * right soft key its label.
	 */
	protected int[] softKeyCodes = new int[0];
	/**
	 * Pixels of content scrolled off the top. keyPressed keeps it between 0 and contentHeight
	 * minus the visible area.
	 */
	protected int scrollY;
	/**
	 * Set by the last finishPaint call, so scrolling works from the height of the previous frame.
	 */
	protected int contentHeight;
	private Graphics gfx;

	public BaseScreen(int id, String title) {
		super(id, title);
		eventCode = id;
		header = title;
	}

	public void onStart() {
		initContent();
		initItems();
	}

	public void onShow() {
		updateContent();
		updateLayout();
	}

	public void initContent() {
	}

	public void updateContent() {
	}

	public void initItems() {
	}

	public void updateLayout() {
	}

	public final void setHeader(String s, int align) {
		header = s;
		headerAlign = align;
	}

	public final void setCommandKey(byte code) {
		commandKey = code;
		addSoftKey(code);
	}

	public final void addSoftKey(int code) {
		int[] codes = new int[softKeyCodes.length + 1];
		System.arraycopy(softKeyCodes, 0, codes, 0, softKeyCodes.length);
		codes[softKeyCodes.length] = code;
		softKeyCodes = codes;
	}

	public final void addCommand(MenuItem item) {
		commands.addElement(item);
	}

	public void onCommand(MenuItem item) {
	}

	public final void resetContent() {
		scrollY = 0;
	}

	public final void resetLayout() {
		scrollY = 0;
		contentHeight = 0;
	}

	protected final int contentAreaHeight() {
		// With a view 200 pixels high, this leaves 200 - 18 - 18 = 164 for content.
		return viewHeight - TITLE_HEIGHT - SOFTKEY_HEIGHT;
	}

	public final void paint(Graphics g) {
		paintScreen(g);
	}

	protected void paintScreen(Graphics g) {
		paintContent(g);
	}

	protected void paintContent(Graphics g) {
		beginPaint(g);
		finishPaint(g, 0);
	}

	/**
	 * Clears the screen, draws the title and moves the origin to the scrolled content area.
	 */
	public final boolean beginPaint(Graphics g) {
		gfx = g;
		// The clip is widened to the whole screen first, so the white fill also covers areas that
		// a clip left by the previous paint would hide.
		g.setClip(0, 0, width, viewHeight);
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, viewHeight);
		g.setColor(themeColor);
		g.fillRect(0, 0, width, TITLE_HEIGHT);
		if (header != null && AppSettings.titleFont != null) {
			g.setColor(0xffffff);
			AppSettings.titleFont.drawChars(header.toCharArray(), g, width / 2, 1, Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, TITLE_HEIGHT, width, contentAreaHeight());
		// Content y 0 maps to screen y 18 minus scrollY. With scrollY 40, content drawn at y 60
		// appears at screen y 38.
		g.translate(0, TITLE_HEIGHT - scrollY);
		return true;
	}

	/**
	 * Puts the origin back, keeps the content height for scrolling and draws the soft keys.
	 */
	public final void finishPaint(Graphics g, int height) {
		// Subtracts the current translation, whatever it is, so any translation a subclass left
		// behind is undone as well.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, width, viewHeight);
		contentHeight = height;
		int y = viewHeight - SOFTKEY_HEIGHT;
		g.setColor(themeColor);
		g.fillRect(0, y, width, SOFTKEY_HEIGHT);
		FontSet f = AppSettings.titleFont;
		if (f != null) {
			g.setColor(0xffffff);
			String leftLabel = leftSoftKeyLabel();
			String rightLabel = rightSoftKeyLabel();
			if (leftLabel != null)
				f.drawChars(leftLabel.toCharArray(), g, 2, y + 1, Graphics.TOP | Graphics.LEFT);
			if (rightLabel != null)
				f.drawChars(rightLabel.toCharArray(), g, width - 2, y + 1, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public final void endPaint(Graphics g, int height) {
		finishPaint(g, height);
	}

	public final void paintContent(Graphics g, int height) {
		finishPaint(g, height);
	}

	protected String leftSoftKeyLabel() {
		return commands.isEmpty() ? null : ((MenuItem) commands.elementAt(0)).label;
	}

	protected String rightSoftKeyLabel() {
		// The right label appears only once soft key code 6 has been registered.
		for (int i = 0; i < softKeyCodes.length; i++)
			if (softKeyCodes[i] == 6)
				return Strings.get(351);
		return null;
	}

	public final int drawText(TextBlock tb, FontSet f, int x, int y, int lineHeight) {
		return paintText(tb, f, x, y, lineHeight, false);
	}

	public final int paintTextBlock(TextBlock tb, FontSet f, int x, int y, int lineHeight) {
		return paintText(tb, f, x, y, lineHeight, false);
	}

	/**
	 * Draws the lines one line height apart and gives the y below the last one.
	 */
	public final int paintText(TextBlock tb, FontSet f, int x, int y, int lineHeight, boolean centred) {
		// When layout returns false, nothing is drawn and y comes back unchanged.
		if (tb != null && tb.layout()) {
			int anchor = Graphics.TOP | (centred ? Graphics.HCENTER : Graphics.LEFT);
			// paint returns a negative value after the last line, which ends the loop. Each line
			// drawn moves y down by lineHeight.
			while (tb.paint(gfx, f, x, y, anchor) >= 0)
				y += lineHeight;
		}
		return y;
	}

	public void keyPressed(int keyCode) {
		// A page is the visible height less 20 pixels, so a few lines stay in view across a
		// scroll.
		int page = contentAreaHeight() - 20;
		if (keyCode == KEY_DOWN && scrollY + contentAreaHeight() < contentHeight) {
			// Scrolls by a page, but not past the bottom. With contentHeight 400, a visible area
			// of 164 and scrollY 200, it moves min(144, 36) = 36.
			scrollY += Math.min(page, contentHeight - contentAreaHeight() - scrollY);
		} else if (keyCode == KEY_UP && scrollY > 0) {
			scrollY = Math.max(0, scrollY - page);
		} else if (keyCode == KEY_SOFT_LEFT && !commands.isEmpty()) {
			onCommand((MenuItem) commands.elementAt(0));
		} else if ((keyCode == KEY_SOFT_RIGHT || keyCode == KEY_CLEAR) && rightSoftKeyLabel() != null) {
			// The right soft key and the clear key pop the screen only when a right label is
			// shown.
			app.popQueue();
		}
		redraw();
	}
}
