package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * View 211: the server session and the server-defined screens that run in it. startSession asks
 * the server for a session; once answered the main loop starts and the main menu shows.
 * The service screens: an action sends the state of its screen to the server (ScreenState),
 * which answers with the screen document (8) and the data sets of its items (11: the item name,
 * then a kind byte and the place); the screen the action targets is then shown.
 */
public class DetailScreen extends BaseScreen3 implements RequestQueue, ApplicationHost, Activatable {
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
	private Hashtable dataSets = new Hashtable();
	private Hashtable params;
	private ScreenState request;
	private boolean answered;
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
		if (ready) {
			host.switchScreen(false, false);
			if (answered && request == null) {
				answered = false;
				show("");
			}
		} else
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
		return ScreenManager.find(name);
	}

	/**
	 * Asks the server for the service screen with the name; "" gives its first one.
	 */
	public final void open(String name) {
		ScreenState state = new ScreenState();
		state.name = name;
		request(state);
	}

	private void request(ScreenState state) {
		request = state;
		answered = false;
		host.showDialog(this, Strings.get(284));
		host.getConnector().send(state, this, 50);
	}

	public final void onRequestData(PersistentRecord record, byte code, byte[] data) {
		try {
			if (code == 8) {
				ScreenManager.load(new String(data, "UTF-8"));
				dataSets.clear();
				mainText = ScreenManager.text("help");
				altText = ScreenManager.text("about");
				answered = true;
			} else if (code == 11) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				String item = in.readUTF().toLowerCase();
				in.readByte();
				DataSet set = new DataSet();
				set.read(in, false, 1);
				if (dataSets.get(item) == null)
					dataSets.put(item, new Vector());
				((Vector) dataSets.get(item)).addElement(set);
			}
		} catch (Exception e) {
			answered = false;
		}
	}

	public final void onRequestError(PersistentRecord record, byte code, String message) {
		if (KeyHandler.handleAction(code, record, this))
			return;
		host.resumeFromState(false);
		String text = KeyHandler.keyLabel(code, message);
		if (text != null)
			reportError(text);
	}

	/**
	 * The answer is in: the screen the request named is shown.
	 */
	public final void onRequestDone(PersistentRecord record) {
		if (record != request || !answered)
			return;
		host.resumeFromState(false);
		show(request.name);
	}

	private void show(String name) {
		Hashtable screen = ScreenManager.find(name);
		if (screen != null) {
			FormScreen form = new FormScreen(id, (String) screen.get("id"), this);
			form.attach(host, this, form.width, form.viewHeight);
			host.enqueue(form);
		}
	}

	public final void onIdle() {
	}

	/**
	 * The wait dialog was closed: the answer is no longer awaited.
	 */
	public final void onShown(boolean cancelled) {
		host.getConnector().cancel(request);
	}

	public final void setParams(Hashtable table) {
		params = table;
	}

	public final DataSource getDataSource() {
		return currentSource;
	}

	/**
	 * The current position (kind 16), at the last GPS fix.
	 */
	public final DataSource getLocation() {
		Context session = host.navigationController;
		if (session.fixCount > 0) {
			session.current.lat = session.tracker.x;
			session.current.lon = session.tracker.y;
		}
		return session.current;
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

	/**
	 * Type 6 shows the text and image of the item, 13 the place of the item; an action with a
	 * target asks the server for that screen with the values of this one.
	 */
	public final void runAction(Action2 action, ScreenState state, DataSource source, int screenId, String screenName) {
		currentSource = source;
		ownerId = screenId;
		if (action == null)
			return;
		if (action.type == 6) {
			description = commandText;
			image = commandImage;
			host.enqueueWithView(210, this);
		} else if (action.type == 13 && source != null) {
			host.showDetail(source, null);
		} else if (action.target != null && state != null) {
			request(state);
		}
	}

	/**
	 * The place for a location item: the current position (flag 4), a saved place (0x10) or a
	 * contact's address (0x40).
	 */
	public final void openWhereTo(int flags, String title) {
		WhereToScreen picker = new WhereToScreen(flags, title);
		picker.attach(host, this, picker.width, picker.viewHeight);
		host.enqueue(picker);
	}

	/**
	 * The screen the chosen place goes back to.
	 */
	public final void openTarget(int screenId) {
		ownerId = screenId;
	}

	public final Image loadImage(String key) {
		if (key == null)
			return null;
		if (params != null && params.get(key) instanceof Image)
			return (Image) params.get(key);
		return ImageLoader2.load(key);
	}

	/**
	 * The data sets the server sent for the item with the name, or null.
	 */
	public final DataSet[] findDataSets(String name) {
		Vector sets = (Vector) dataSets.get(name.toLowerCase());
		if (sets == null)
			return null;
		DataSet[] list = new DataSet[sets.size()];
		sets.copyInto(list);
		return list;
	}

	public final void refresh() {
		GameCanvas.repaintScreen();
	}

	/**
	 * The where-to picker: the place chosen goes back to the screen that asked.
	 */
	private final class WhereToScreen extends BaseScreen2 {
		private Vector places = new Vector();
		private int contacts = -1;

		WhereToScreen(int flags, String title) {
			super(212, title, 0);
			if ((flags & 4) != 0)
				add(Strings.get(442), getLocation());
			for (int i = 0; (flags & 0x10) != 0 && AuditManager.getRecord(i) != null; i++)
				add(AuditManager.getRecord(i).title, AuditManager.getRecord(i).payload);
			if ((flags & 0x40) != 0) {
				contacts = places.size();
				add(Strings.get(750), null);
			}
			addCommand(6);
		}

		private void add(String text, DataSource place) {
			addItem(new MenuItem(text));
			places.addElement(place);
		}

		protected void onItemSelected(ConfirmDialog item) {
			if (item.result == contacts) {
				ContactsScreen list = new ContactsScreen(this);
				list.attach(host, DetailScreen.this, list.width, list.viewHeight);
				host.enqueue(list);
				return;
			}
			currentSource = (DataSource) places.elementAt(item.result);
			goBack();
		}
	}

	/**
	 * The phone's contacts with an address that hold the text typed; the one chosen goes back
	 * like a saved place.
	 */
	private final class ContactsScreen extends BaseScreen2 implements ContactsList {
		private WhereToScreen picker;
		private TextBoxItem query;
		private MenuItem search = new MenuItem((short) 453);
		private int searchId;

		ContactsScreen(WhereToScreen picker) {
			super(213, Strings.get(750), 0);
			this.picker = picker;
			query = new TextBoxItem(this, 0, 0);
			query.setLabel(Strings.get(196).toCharArray(), 0);
			addItem(query);
			addSoftKey(search);
			addCommand(6);
		}

		public void onStart() {
			super.onStart();
			search();
		}

		private synchronized void search() {
			items.setSize(1);
			focusIndex = 0;
			app.midlet.startLoadContacts(this, (query.query == null) ? "" : query.query, ++searchId);
		}

		public synchronized void addContact(String name, String address, int id) {
			if (id != searchId)
				return;
			LocationItem place = new LocationItem((byte) 11);
			place.name = name;
			place.address = address;
			addItem(new MenuItem(place.getText(true)));
			getItem(getItemCount() - 1).dataSource = place;
			redraw();
		}

		public void onSoftKey(MenuItem item) {
			if (item == search)
				search();
		}

		protected void onItemSelected(ConfirmDialog item) {
			if (item == query) {
				search();
				return;
			}
			currentSource = item.dataSource;
			goBack();
			picker.goBack();
		}

		/**
		 * Back stops a search still running.
		 */
		public void onClose() {
			app.midlet.cancelContactsSearch();
			super.onClose();
		}
	}

	private final class ConfirmListener implements NavListener {
		public void runPendingAction() {
			if (pendingTask != null) {
				pendingTask.message.modified = true;
				pendingTask.dispatch();
			}
			pendingTask = null;
		}

		public void cancelPending() {
			if (pendingTask != null && cancelEnabled)
				pendingTask.reportStatus(pendingTask.message, (byte) -9, null);
			pendingTask = null;
		}
	}
}
