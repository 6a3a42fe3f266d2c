/*
 * Holds the state of the shared message, wait, question and page screens, and builds their Action
 * for each screen id. show and showPage set mode and flags, while showMessageList, showDialog and
 * showLink fill the title, texts and owner. The inner DialogScreen reads these fields when it
 * paints and when keys arrive, so the last call wins. Keys cast the owner to NavListener on
 * question screens and to Activatable on wait screens. Static helpers load maneuver icons and
 * build one-line place text.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * View -1: what the common screens show. Screen 2 shows messages, 3 waits with a text, 4 asks a
 * yes/no question, 6 shows a page; the help screen (7) explains the screen given by mode.
 */
public class MenuState extends BaseScreen3 {
	public int mode;
	public int flags;
	private String title;
	private String[] texts = new String[0];
	/**
	 * Text ids for the question's soft keys. showLink replaces them, and a noText of -1 hides the
	 * No key.
	 */
	private short yesText = 348;
	private short noText = 349;
	private Object owner;
	private Hashtable icons = new Hashtable();

	public MenuState(int id, NavController host) {
		super(id, host);
	}

	/**
	 * Help for the screen with the given id.
	 */
	public final void show(int screenId, int screenFlags) {
		mode = screenId;
		flags = screenFlags;
		host.enqueueAction(7);
	}

	public final void showPage(int page) {
		host.showPage(page, 0);
	}

	public final void exit() {
		host.showExitPrompt();
	}

	public final void showMessageList(String head, String[] lines, int kind, int timeout) {
		title = head;
		texts = lines;
		owner = null;
		// With a positive timeout, a thread closes the message after that many milliseconds. It
		// does so only if the queue state is still 2 and screen 2 is still the Action fetched now,
		// so a newer message shown meanwhile stays open.
		if (timeout > 0) {
			final Action shown = host.getAction(2, null);
			final int wait = timeout;
			new Thread() {
				public void run() {
					try {
						// An interrupt just ends the wait early.
						Thread.sleep(wait);
					} catch (InterruptedException e) {
					}
					if (host.getQueueState() == 2 && host.getAction(2, null) == shown)
						host.popIfCurrent(2);
				}
			}.start();
		}
	}

	public final void showDialog(Activatable dialogOwner, String text, int kind) {
		title = null;
		texts = new String[] { text };
		owner = dialogOwner;
	}

	public final void showText(String text) {
		texts = new String[] { text };
		GameCanvas.repaintScreen();
	}

	/**
	 * Updates the text of the shown dialog; true when there is none left, so it may close.
	 */
	public final boolean handleStatus(int state, String text) {
		// A null text means nothing is left to show; the shown text stays and the caller may close
		// the dialog.
		if (text == null)
			return true;
		showText(text);
		return false;
	}

	public final void showLink(NavListener listener, String text, boolean withNo, short yesId, short noId, boolean beep, FontSet icon) {
		title = null;
		texts = new String[] { text };
		owner = listener;
		yesText = yesId;
		// -1 means no No key: the right soft key gets no label, and the No branch of keyPressed is
		// skipped.
		noText = withNo ? noId : -1;
	}

	public final void showPage(int page, int start) {
		// Only mode and flags change; nothing is queued here.
		mode = 910;
		flags = page;
	}

	public final Object getOwner() {
		return owner;
	}

	public final Image getIcon(int iconId) {
		return loadIcon(iconId, icons, false);
	}

	/**
	 * The maneuver image with the id, kept in the cache once loaded.
	 */
	public static Image loadIcon(int iconId, Hashtable cache, boolean night) {
		Integer key = new Integer(iconId);
		// A null cache skips this table, but ImageLoader still caches the image by path because
		// keep is true.
		Image img = (cache == null) ? null : (Image) cache.get(key);
		if (img == null) {
			img = ImageLoader.load("/i/maneuver/D" + iconId + ".png", true);
			if (img != null && cache != null)
				cache.put(key, img);
		}
		return img;
	}

	/**
	 * One line about a place: its name, or else its address, or else its position.
	 */
	public static String buildText(NavController controller, DataSource place, boolean withAddress, int maxLength, int style) {
		if (place == null)
			return "";
		String s = place.name;
		// With withAddress, or with no name, the address is used. "Cafe" with "Main St" gives
		// "Cafe, Main St", and a blank name gives "Main St" alone.
		if ((s == null || s.length() == 0 || withAddress) && place.address != null && place.address.length() > 0)
			s = (s == null || s.length() == 0) ? place.address : s + ", " + place.address;
		if (s == null || s.length() == 0)
			s = (place.lat / 1000000.0) + ", " + (place.lon / 1000000.0);
		// The result keeps maxLength characters including the dots: 10 on a 15-character text
		// gives 7 characters plus "...". A maxLength of 3 or less means no limit.
		if (maxLength > 3 && s.length() > maxLength)
			s = s.substring(0, maxLength - 3) + "...";
		return s;
	}

	final Action createScreen(int screenId) {
		// Screen 6 gets a MenuForm; every other id, help 7 included, gets a DialogScreen.
		if (screenId == 6)
			return new MenuForm(screenId, this);
		return new DialogScreen(screenId);
	}

	/**
	 * The message, wait and question screens.
	 */
	private final class DialogScreen extends BaseScreen {
		DialogScreen(int screenId) {
			super(screenId, null);
		}

		protected void paintContent(Graphics g) {
			// Without a title, the app name heads the screen.
			header = (MenuState.this.title != null) ? MenuState.this.title : Tuning.appName;
			int y = 6;
			if (beginPaint(g)) {
				g.setColor(foregroundColor);
				for (int i = 0; i < texts.length; i++) {
					// Null entries are skipped. Each text wraps to the width less 12 and is
					// followed by a 6-pixel gap.
					if (texts[i] != null)
						y = paintText(DisplayHelper.wrapText(texts[i], AppSettings.font5, 0, width - 12), AppSettings.font5, 6, y,
								AppSettings.font5.lineHeight, false) + 6;
				}
			}
			finishPaint(g, y);
		}

		protected String leftSoftKeyLabel() {
			// Only the question (4) takes its left label from yesText; messages (2) use text 348,
			// and the other screens have no left label.
			if (id == 4)
				return Strings.get(yesText);
			return (id == 2) ? Strings.get(348) : null;
		}

		protected String rightSoftKeyLabel() {
			if (id == 4)
				return (noText >= 0) ? Strings.get(noText) : null;
			return (id == 3) ? Strings.get(351) : null;
		}

		public void keyPressed(int keyCode) {
			// Read once, so a new dialog opened by the listener does not change which owner this
			// key press answers.
			Object listener = owner;
			if (id == 4 && (keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE)) {
				// The question is popped before the listener runs, so anything the listener queues
				// is not what gets removed.
				host.popIfCurrent(4);
				((NavListener) listener).runPendingAction();
			} else if (id == 4 && (keyCode == KEY_SOFT_RIGHT || keyCode == KEY_CLEAR) && noText >= 0) {
				host.popIfCurrent(4);
				((NavListener) listener).cancelPending();
			} else if (id == 3 && (keyCode == KEY_SOFT_RIGHT || keyCode == KEY_CLEAR)) {
				host.popIfCurrent(3);
				// A wait screen may have no owner, and then cancelling just closes it.
				if (listener != null)
					((Activatable) listener).onShown(true);
			} else if ((id == 2 || id == 6) && (keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE || keyCode == KEY_CLEAR)) {
				// Messages and pages close on left soft key, select or clear.
				host.popIfCurrent(id);
			} else {
				// Any other key goes to BaseScreen's own handling.
				super.keyPressed(keyCode);
			}
		}
	}
}
