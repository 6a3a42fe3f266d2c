package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The field under the contact list that filters it as the user types; it shows only while it
 * holds text. The listener refreshes the list on each change.
 */
public final class FilterField extends MultiTapTextField {
	private ContactListener listener;

	public FilterField(int accountId, int capacity, ContactListener listener) {
		super(accountId, capacity, 0, 0);
		this.listener = listener;
	}

	public void setText(String text) {
		setText(text, true);
	}

	public void clear() {
		setText("", true);
	}

	public boolean hasText() {
		return !isEmpty();
	}

	/**
	 * Takes the typing keys, and the clear key (9) while there is text.
	 */
	public boolean handleKeyPress(int action) {
		if (KeyCodes.isInputKey(action)) {
			setFocus(1);
		}
		boolean handled = (KeyCodes.isInputKey(action) || action == 9) && super.handleKeyPress(action);
		if (handled) {
			listener.requestRefresh(true);
		}
		return handled;
	}

	public boolean handleKeyRelease(int action) {
		return false;
	}

	public int getHeight() {
		return hasText() ? getPreferredHeight() : 0;
	}

	public void layout() {
		h = getHeight();
	}

	public void paint(Graphics g) {
		if (hasText()) {
			super.paint(g);
		}
	}
}
