/*
 * Answers the exit prompt: yes shuts the controller down with false, and cancel does nothing.
 */
package unnamed;

/**
 * The answer to the exit question.
 */
public class MenuListener implements NavListener {
	private NavController controller;

	public MenuListener(NavController controller) {
		this.controller = controller;
	}

	public void runPendingAction() {
		controller.shutDown(false);
	}

	public void cancelPending() {
	}
}
