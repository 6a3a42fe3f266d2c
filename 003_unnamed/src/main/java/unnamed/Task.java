package unnamed;

/**
 * A piece of work a command, a menu item or a panel hands on. The plain task of a panel redraws
 * the screen when the panel's selection changes.
 */
public class Task implements Runnable {
	protected int accountId;
	protected int code;
	/** A task in the background runs on a thread of its own, so it may wait on the network. */
	protected boolean background;

	public Task(boolean background) {
		this.background = background;
	}

	public Task(int accountId, int code) {
		this.accountId = accountId;
		this.code = code;
	}

	public void run() {
		ScreenManager.getInstance().requestMenuRepaint();
	}

	/**
	 * Runs the task and reports whether there was one.
	 */
	public static boolean run(Task task) {
		if (task == null) {
			return false;
		}
		if (task.background) {
			new Thread(task).start();
		}
		else {
			task.run();
		}
		return true;
	}
}
