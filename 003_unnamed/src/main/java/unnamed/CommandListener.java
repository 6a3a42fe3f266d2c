package unnamed;

/**
 * Receives the commands of menu items and softkeys by name.
 */
public interface CommandListener {
	void handleCommand(Object command);
}
