package unnamed;

/**
 * Hands a named command to the screen on top.
 */
public final class CommandTask extends Task {
	private String command;

	public CommandTask(String command) {
		super(false);
		this.command = command;
	}

	public void run() {
		ScreenManager.getInstance().getCurrentScreen().handleCommand(command);
	}
}
