package unnamed;

import java.util.Vector;

/**
 * View 702, the inbox: messages received, kept in the "inbox" store; shows a task's messages.
 */
public class RecordIndex extends BaseScreen3 {
	private static RecordStore store;
	private static Vector messages = new Vector();
	private static int unread;
	private DeferredTask task;

	public RecordIndex(int id, NavController host) {
		super(id, host);
	}

	public static void init(RecordStore s) {
		store = s;
		messages.removeAllElements();
		RecordEntry entry = s.openEntry("inbox", false);
		if (entry == null)
			return;
		for (int i = 1; i <= entry.size(); i++) {
			byte[] data = entry.read(i);
			if (data != null)
				messages.addElement(new String(data));
		}
		entry.close();
	}

	public static boolean hasNewMessages() {
		return unread > 0;
	}

	public static synchronized void add(String text) {
		messages.addElement(text);
		unread++;
	}

	/**
	 * Keeps the messages not stored yet in the "inbox" store; true when there were any.
	 */
	public static synchronized boolean flush() {
		RecordEntry entry = (store == null) ? null : store.openEntry("inbox", true);
		if (entry == null)
			return false;
		int stored = entry.size();
		for (int i = stored; i < messages.size(); i++) {
			byte[] data = ((String) messages.elementAt(i)).getBytes();
			entry.write(data, 0, data.length);
		}
		entry.close();
		return stored < messages.size();
	}

	/**
	 * Shows the messages, the newest first.
	 */
	public final void show(DeferredTask t) {
		task = t;
		unread = 0;
		String[] texts = new String[Math.max(1, messages.size())];
		texts[0] = Strings.get(667);
		for (int i = 0; i < messages.size(); i++)
			texts[i] = (String) messages.elementAt(messages.size() - 1 - i);
		host.showMessageList(Strings.get(481), texts, 4);
	}
}
