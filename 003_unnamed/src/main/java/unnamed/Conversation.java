package unnamed;

import java.util.Vector;

/**
 * The messages exchanged with one contact, read in order with rewind and nextMessage. Reading to
 * the end marks every message as shown.
 */
public final class Conversation {
	private Vector messages = new Vector();
	private int next;

	void add(ChatMessage message) {
		messages.addElement(message);
	}

	public long getLastMessageTime() {
		return messages.size() == 0 ? 0 : ((ChatMessage) messages.lastElement()).getTime();
	}

	public void rewind() {
		next = 0;
	}

	public ChatMessage nextMessage() {
		if (next < messages.size()) {
			return (ChatMessage) messages.elementAt(next++);
		}
		for (int i = 0; i < messages.size(); i++) {
			((ChatMessage) messages.elementAt(i)).fresh = false;
		}
		return null;
	}

	int countNew() {
		int count = 0;
		for (int i = 0; i < messages.size(); i++) {
			if (((ChatMessage) messages.elementAt(i)).fresh && ((ChatMessage) messages.elementAt(i)).isIncoming()) {
				count++;
			}
		}
		return count;
	}
}
