package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The conversations of all accounts by contact, and the drafts the chat screens keep.
 */
public final class Conversations {
	private static Conversations instance;
	private static Hashtable conversations = new Hashtable();
	private static Hashtable drafts = new Hashtable();
	/** The contacts with an open chat, by account. */
	static Vector[] open = new Vector[Device.getCommunityCount()];

	public static synchronized Conversations getInstance() {
		if (instance == null) {
			instance = new Conversations();
			for (int i = 0; i < open.length; i++) {
				open[i] = new Vector();
			}
		}
		return instance;
	}

	public static Conversation getConversation(int accountId, String contactId) {
		return (Conversation) conversations.get(accountId + "/" + contactId);
	}

	synchronized void add(int accountId, String contactId, ChatMessage message) {
		Conversation conversation = getConversation(accountId, contactId);
		if (conversation == null) {
			conversation = new Conversation();
			conversations.put(accountId + "/" + contactId, conversation);
		}
		conversation.add(message);
	}

	synchronized void clear(int accountId, String contactId) {
		conversations.remove(accountId + "/" + contactId);
	}

	/**
	 * Ends the chat with the contact: its conversation and draft go.
	 */
	public void close(int accountId, Contact contact) {
		conversations.remove(accountId + "/" + contact.id);
		drafts.remove(contact.id);
		open[accountId].removeElement(contact);
	}

	public static String getDraft(String contactId) {
		return (String) drafts.get(contactId);
	}

	public static void saveDraft(String contactId, String text) {
		drafts.put(contactId, text);
	}

	/**
	 * The number of incoming messages not yet shown, over all chats of the account.
	 */
	public static int getUnreadCount(int accountId) {
		int count = 0;
		for (int i = 0; i < open[accountId].size(); i++) {
			Conversation conversation = getConversation(accountId, ((Contact) open[accountId].elementAt(i)).id);
			count += conversation == null ? 0 : conversation.countNew();
		}
		return count;
	}

	/**
	 * A contact that is offline is sent to only with the setting enableSendingToOffline.
	 */
	public static boolean canSendTo(Contact contact, int accountId) {
		return contact.isOnline() || Device.getBoolean(accountId, "enableSendingToOffline", false);
	}

	public static boolean isConnected(int accountId) {
		return AppController.getSession(accountId).isSignedIn();
	}
}
