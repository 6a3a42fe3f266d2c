package unnamed;

/**
 * A panel whose parts take the focus in turn: keys move between them until an end is reached.
 */
public interface ScreenControl {
	boolean handleKey(int action);

	boolean handleKeyReleased(int action);

	boolean isFocusable();

	boolean isVisible();

	boolean isActive();

	void onShow();

	void onHide();
}
