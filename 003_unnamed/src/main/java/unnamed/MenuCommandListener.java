package unnamed;

/**
 * Hands a named command to its listener, or to the screen on top when it has none.
 */
public final class MenuCommandListener extends Task {
	private String command;
	private CommandListener listener;

	public MenuCommandListener(String command) {
		this(command, null);
	}

	public MenuCommandListener(String command, CommandListener listener) {
		super(false);
		this.command = command;
		this.listener = listener;
	}

	public void run() {
		ScreenManager.getInstance().refreshPopups();
		(listener != null ? listener : ScreenManager.getInstance().getCurrentScreen()).handleCommand(command);
	}
}
