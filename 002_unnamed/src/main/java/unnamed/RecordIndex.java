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

	public static boolean flush() {
		return false;
	}

	public final void show(DeferredTask t) {
		task = t;
		unread = 0;
		host.enqueueAction(id);
	}
}
