package unnamed;

import java.util.TimerTask;

/**
 * A timed wake-up of the screen manager: task 0 redraws, task 1 redraws with the queued draws
 * that are due, task 2 hides the overlay.
 */
public final class DelayTask extends TimerTask {
	private ScreenManager screenManager;
	private int taskId;

	public DelayTask(ScreenManager screenManager, int taskId) {
		this.screenManager = screenManager;
		this.taskId = taskId;
	}

	public void run() {
		if (taskId == 2) {
			screenManager.hideOverlay();
		}
		else if (taskId == 1) {
			screenManager.requestFullRepaint();
		}
		else {
			screenManager.repaint();
		}
	}
}
