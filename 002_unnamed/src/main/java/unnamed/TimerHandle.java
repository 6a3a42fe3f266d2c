package unnamed;

import java.util.TimerTask;

/**
 * A timer of Timers, known by its id.
 */
public class TimerHandle {
	public int id;
	TimerTask task;

	public TimerHandle(int id) {
		this.id = id;
	}
}
