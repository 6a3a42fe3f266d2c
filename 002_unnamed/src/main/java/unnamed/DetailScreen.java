package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * View 211: the server session and the server-defined screens that run in it. startSession asks
 * the server for a session; once answered the main loop starts and the main menu shows.
 */
public class DetailScreen extends BaseScreen3 implements RequestQueue {
	private static Hashtable screenStates = new Hashtable();
	public String commandText = "";
	public Image commandImage;
	public DataSource currentSource;
	public int ownerId;
	public String description;
	public Image image;
	public DetailScreen detail = this;
	public String mainText;
	public String altText;
	public String lastError;
	private Hashtable states = new Hashtable();
	private Hashtable params;
	private MessageTask pendingTask;
	private boolean cancelEnabled = true;
	private boolean started;

	public DetailScreen(int id, NavController host) {
		super(id, host);
	}

	public final void startSession() {
		host.connect(this, true, 50, false);
	}

	public final void setReady(boolean ready) {
		if (ready && !started) {
			started = true;
			host.beginMainLoop();
		}
		if (ready)
			host.switchScreen(false, false);
		else
			host.queueActionFirst(100);
	}

	/**
	 * Keeps the task that the server asked to confirm; it is sent again once confirmed.
	 */
	public final void attach(MessageTask task) {
		pendingTask = task;
		host.showLink(Messages.get(62), new ConfirmListener());
	}

	public final void disableCancel(boolean disable) {
		cancelEnabled = !disable;
	}

	public final Hashtable findState(String name) {
		return (Hashtable) states.get(name.toLowerCase());
	}

	public final void setParams(Hashtable table) {
		params = table;
	}

	public final DataSource getDataSource() {
		return currentSource;
	}

	public final DataSource getLocation() {
		return host.navigationController.current;
	}

	/**
	 * 0 without GPS, 1 with a weak fix, 2 with a good one.
	 */
	public final byte getMode() {
		Context session = host.navigationController;
		if (session.fixCount == 0)
			return 0;
		return (byte) ((session.weakFixCount > 0) ? 1 : 2);
	}

	public final void reportError(String message) {
		lastError = message;
		host.showMessage(null, (message == null || message.length() == 0) ? Messages.get(55) : message, 4);
	}

	public static void saveScreenState(String name, Hashtable values) {
		screenStates.put(name, values);
	}

	public static void loadScreenState(String name, Hashtable into) {
		Hashtable saved = (Hashtable) screenStates.get(name);
		if (saved != null) {
			java.util.Enumeration keys = saved.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				into.put(key, saved.get(key));
			}
		}
	}

	public final void runAction(Action2 action, ScreenState state, DataSource source, int screenId, String screenName) {
		currentSource = source;
		ownerId = screenId;
		if (action != null && action.target != null)
			host.enqueueWithView(211, this);
	}

	public final void openWhereTo(int flags, String title) {
		ownerId = flags;
		host.enqueueAction(601);
	}

	public final void openTarget(int screenId) {
		ownerId = screenId;
		host.enqueueAction(102);
	}

	public final Image loadImage(String key) {
		if (key == null)
			return null;
		if (params != null && params.get(key) instanceof Image)
			return (Image) params.get(key);
		return ImageLoader2.load(key);
	}

	public final DataSet[] findDataSets(String name) {
		return new DataSet[0];
	}

	public final void refresh() {
		GameCanvas.repaintScreen();
	}

	private final class ConfirmListener implements NavListener {
		public void runPendingAction() {
			if (pendingTask != null)
				pendingTask.dispatch();
			pendingTask = null;
		}

		public void cancelPending() {
			if (pendingTask != null && cancelEnabled)
				pendingTask.reportStatus(pendingTask.message, (byte) -61, null);
			pendingTask = null;
		}
	}
}
