/*
 * Plays a batch of resource sounds one after another on a background thread, allowing one batch at
 * a time. setEnabled and close stop new batches from starting. close also ends a running batch,
 * but only between sounds.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays voice prompts one after the other on its own thread.
 */
public class SoundPlayer {
	private String contentType;
	private boolean enabled = true;
	private int volume = 100;
	private Speeds speeds;
	private Thread playing;
	private boolean closed;

	public SoundPlayer(String contentType) {
		this.contentType = contentType;
	}

	public void setSpeeds(Speeds s) {
		speeds = s;
	}

	public void setVolume(int v) {
		volume = v;
	}

	public void setEnabled(boolean on) {
		enabled = on;
	}

	public boolean isPlaying() {
		return playing != null;
	}

	/**
	 * Starts the first n sounds; false when they are played, true when nothing is.
	 */
	public synchronized boolean play(final int[] ids, final int n) {
		// When disabled, closed or already playing, the request is dropped rather than queued, and
		// the caller receives true.
		if (!enabled || closed || playing != null)
			return true;
		playing = new Thread() {
			public void run() {
				for (int i = 0; i < n && !closed; i++)
					playOne(ids[i]);
				// Clearing the thread reference when the batch ends is what allows the next play
				// call through.
				playing = null;
			}
		};
		playing.start();
		return false;
	}

	private void playOne(int id) {
		try {
			InputStream in = getClass().getResourceAsStream(ResourceConfig.path(id));
			if (in == null)
				return;
			Player p = Manager.createPlayer(in, contentType);
			p.realize();
			p.start();
			// The player is held open for the prompt's listed duration and then closed. Without
			// speeds, each prompt gets the fixed default.
			Thread.sleep((speeds == null) ? Speeds.DEFAULT_DURATION : speeds.lookup(id));
			p.close();
		} catch (Exception e) {
		}
	}

	public void close() {
		closed = true;
	}
}
