package unnamed;

/**
 * Takes the keys a screen leaves over; the softkey bar of a menu screen is one.
 */
public interface KeyHandler {
	boolean handleKeyPress(int action);
}
