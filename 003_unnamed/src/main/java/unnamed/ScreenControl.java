package unnamed;

/**
 * A panel whose parts take the focus in turn: keys move between them until an end is reached.
 */
public interface ScreenControl {
	boolean handleKey(int action);

	boolean handleKeyReleased(int action);

	boolean isFocusable();

	boolean focusLast();

	boolean focusFirst();

	void onShow();

	void onHide();
}
