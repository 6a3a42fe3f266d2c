package unnamed;

/**
 * Hands a named command to its listener, or to the menu screen shown (under any popup) when it
 * has none.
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
		(listener != null ? listener : ScreenManager.getInstance().getCurrentMenu()).handleCommand(command);
	}
}
