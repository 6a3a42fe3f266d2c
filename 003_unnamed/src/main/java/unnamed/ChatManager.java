package unnamed;

/**
 * Opens chats with contacts. Chat can be switched off per account (setting chatEnabled), and a
 * blocked contact cannot be chatted with.
 */
public final class ChatManager {
	private static ChatManager instance;

	public static synchronized ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	public static boolean isEnabled(int accountId) {
		return Device.getBoolean(accountId, "chatEnabled", true);
	}

	public static boolean isAllowed(Contact contact, int accountId) {
		return !contact.blocked;
	}

	/**
	 * What opening a chat with the contact id acts on: the contact of the account's list, else the
	 * one of a chat with the sender, else a new one.
	 */
	public static Contact getAction(String contactId, int accountId) {
		Contact contact = Engine.getInstance().getAccount(accountId).roster.get(contactId);
		if (contact == null) {
			ChatScreen chat = ChatTabs.getInstance(accountId).findScreen(contactId);
			contact = chat != null ? chat.getContact() : ContactBook.getInstance().createContact(contactId, accountId);
		}
		return contact;
	}

	/**
	 * The number of open chats of the account.
	 */
	public int getContactCount(int accountId) {
		Conversations.getInstance();
		return Conversations.open[accountId].size();
	}

	/**
	 * Shows the chat with the contact, opening it first when needed.
	 */
	public void open(Contact contact, int accountId) {
		Conversations.getInstance();
		if (!Conversations.open[accountId].contains(contact)) {
			Conversations.open[accountId].addElement(contact);
		}
		ChatTabs.getInstance(accountId).select(contact);
		ScreenManager.getInstance().setScreenWithTransition(ChatTabs.getInstance(accountId).getScreen(contact), 1);
	}
}
