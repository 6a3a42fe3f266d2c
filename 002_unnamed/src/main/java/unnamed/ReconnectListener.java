package unnamed;

/**
 * The answer to the question whether to connect again for the new navigation mode.
 */
public class ReconnectListener implements NavListener {
	private NavController controller;

	public ReconnectListener(NavController controller) {
		this.controller = controller;
	}

	public void runPendingAction() {
		controller.reconnect();
		controller.setScreenMode(controller.screenMode, false, false);
	}

	public void cancelPending() {
	}
}
