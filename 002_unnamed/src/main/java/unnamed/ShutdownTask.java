package unnamed;

/**
 * Ends the application once the stores are flushed, before the shutdown timer runs out.
 */
public class ShutdownTask extends Thread {
	private NavController controller;
	private TimerHandle timer;

	public ShutdownTask(NavController controller, TimerHandle timer) {
		this.controller = controller;
		this.timer = timer;
	}

	public void run() {
		Timers.cancel(timer);
		controller.handleAction(timer.id);
	}
}
