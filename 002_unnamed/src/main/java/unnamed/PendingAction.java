package unnamed;

/**
 * Drops the current route so that a new one can be planned.
 */
public class PendingAction {
	private NavController controller;
	private int timeout;

	public PendingAction(NavController controller, int timeout) {
		this.controller = controller;
		this.timeout = timeout;
	}

	public void run() {
		controller.reset();
	}
}
