package unnamed;

/**
 * Hands a named command to the menu screen shown, under any popup.
 */
public final class ActionCommand extends Task {
	private String command;

	public ActionCommand(String command) {
		super(false);
		this.command = command;
	}

	public void run() {
		ScreenManager.getInstance().getCurrentMenu().handleCommand(command);
	}
}
