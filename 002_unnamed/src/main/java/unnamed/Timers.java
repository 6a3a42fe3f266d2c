package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One timer thread for the whole application: a scheduled handle tells its listener its id
 * when the time is up.
 */
public final class Timers {
	private static Timer timer;

	public static void init(int priority) {
		if (timer == null)
			timer = new Timer();
	}

	public static TimerHandle schedule(int id, Stoppable listener, int ms) {
		return schedule(new TimerHandle(id), listener, ms);
	}

	public static synchronized TimerHandle schedule(TimerHandle handle, final Stoppable listener, int ms) {
		if (handle == null)
			handle = new TimerHandle(0);
		cancel(handle);
		init(0);
		final TimerHandle h = handle;
		h.task = new TimerTask() {
			public void run() {
				h.task = null;
				listener.handleAction(h.id);
			}
		};
		timer.schedule(h.task, Math.max(ms, 0));
		return h;
	}

	public static synchronized void cancel(TimerHandle handle) {
		if (handle != null && handle.task != null) {
			handle.task.cancel();
			handle.task = null;
		}
	}

	/**
	 * Stops the timer thread; true when it was running.
	 */
	public static synchronized boolean stopAll() {
		if (timer == null)
			return false;
		timer.cancel();
		timer = null;
		return true;
	}
}
