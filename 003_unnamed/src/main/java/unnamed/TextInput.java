package unnamed;

/**
 * The base of the text fields: the text, the key maps it is typed with, the cursor (the index of
 * the character before the insertion point, -1 before the first) and the focus. tapIndexes holds,
 * by key code, how far the taps of that key have cycled.
 */
public abstract class TextInput extends Sprite {
	public static final int MULTI_TAP_TIMEOUT = 1000;
	/** PASSWORD of MIDP's TextField: the text is shown as asterisks. */
	private static final int PASSWORD = 0x10000;
	private static boolean t9Enabled;
	protected KeyMap[] keyMaps;
	protected int keyMapIndex;
	protected StringBuffer textBuffer = new StringBuffer();
	protected int capacity;
	protected int cursor = -1;
	protected int anchorX;
	protected String shortLabel;
	protected int configNum;
	protected boolean canCycle;
	protected boolean hasText;
	protected boolean showCursor;
	protected boolean showLastChar;
	protected boolean hasFocus;
	protected long lastKeyTime;
	protected int[] tapIndexes = new int[128];
	protected int pressedKey;
	protected int insetTop = 1;
	protected int insetBottom = 1;
	protected int insetLeft = 1;
	protected int insetRight = 1;
	protected int itemX;
	protected int itemY;
	protected int itemWidth;
	protected int constraints;
	private boolean editable;
	private boolean editing;

	public TextInput(int x, int y) {
		setPosition(x, y);
	}

	public static boolean isT9Enabled() {
		return t9Enabled;
	}

	public static void setT9Enabled(boolean enabled) {
		t9Enabled = enabled;
	}

	protected abstract boolean handleKey(int keyCode);

	public abstract void setText(String text, boolean anchorTail);

	public abstract int getPreferredHeight();

	public abstract boolean deleteChar();

	public abstract boolean moveCursor(int delta);

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isEditing() {
		return editing;
	}

	protected void reset() {
		showCursor = false;
		showLastChar = false;
		canCycle = false;
	}

	/**
	 * Focus 0 takes the focus away; an editable field is edited while it has the focus.
	 */
	public void setFocus(int focus) {
		hasFocus = focus != 0;
		editing = editable && hasFocus;
	}

	/**
	 * Tells the panel that the field became empty or got text, so it can show or hide what
	 * depends on that.
	 */
	protected void notifyHasText(boolean hasText) {
		invalidate();
	}

	public String getText() {
		return textBuffer.toString();
	}

	/**
	 * The characters from index from to index to, both included.
	 */
	public String getTextRange(int from, int to) {
		if (to < from || from < 0) {
			return "";
		}
		return textBuffer.toString().substring(from, Math.min(to + 1, textBuffer.length()));
	}

	public boolean isEmpty() {
		return textBuffer.length() == 0;
	}

	public boolean isMasked() {
		return (constraints & PASSWORD) != 0;
	}

	public boolean isT9() {
		return t9Enabled && !isMasked();
	}

	public void repaint() {
		invalidate();
	}

	/**
	 * Clear (9) deletes the character before the cursor, left and right (2 and 3) move the cursor,
	 * '#' switches to the next key map; the other keys go to handleKey.
	 */
	public boolean handleKeyPress(int keyCode) {
		pressedKey = keyCode;
		if (keyCode == 9) {
			return deleteChar();
		}
		if (keyCode == 2 || keyCode == 3) {
			return moveCursor(keyCode == 2 ? -1 : 1);
		}
		if (keyCode == '#') {
			keyMapIndex = (keyMapIndex + 1) % keyMaps.length;
			return true;
		}
		return handleKey(keyCode);
	}

	/**
	 * Inserts the text at the cursor.
	 */
	public void insert(String text) {
		String all = getText();
		int at = cursor + 1;
		setText(all.substring(0, at) + text + all.substring(at), false);
		setCursorPosition(at + text.length() - 1);
	}

	public int getCursorPosition() {
		return cursor;
	}

	public void setCursorPosition(int position) {
		cursor = Math.max(-1, Math.min(position, textBuffer.length() - 1));
	}

	public void setWidth(int width) {
		super.setWidth(width);
		itemWidth = width;
	}

	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		itemX = x;
		itemY = y;
	}

	public void layout() {
		if (focused != hasFocus) {
			setFocus(focused ? 1 : 0);
		}
		h = getPreferredHeight();
	}

	public int getHeight() {
		return getPreferredHeight();
	}
}
