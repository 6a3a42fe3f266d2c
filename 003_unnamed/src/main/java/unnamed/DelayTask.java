package unnamed;

import java.util.TimerTask;

/**
 * A timed wake-up of the screen manager: task 2 hides the overlay, the others redraw.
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
			screenManager.hideOverlay2();
		}
		else {
			screenManager.repaint();
		}
	}
}
