package unnamed;

/**
 * Fetches the earlier messages with a contact from the server into the conversation.
 */
public final class HistoryService {
	private int accountId;

	public HistoryService(int accountId) {
		this.accountId = accountId;
	}

	public boolean isAvailable() {
		return AppController.getSession(accountId).isSignedIn();
	}

	/**
	 * The server's history takes the place of the conversation, and its chat shows it. The server
	 * answers one "message" line a message: incoming (1 or 0), time, type, text.
	 */
	public void requestHistory(String contactId) {
		Session session = AppController.getSession(accountId);
		SessionRequest request = session.newRequest("history");
		request.setArgs(new Object[] {contactId}, 0);
		String[][] lines = RequestDispatcher.getInstance().send(request, true);
		if (lines == null) {
			return;
		}
		Conversations.getInstance().clear(accountId, contactId);
		for (int i = 0; i < lines.length; i++) {
			Conversations.getInstance().add(accountId, contactId, new ChatMessage(lines[i][1].equals("1"),
					Integer.parseInt(lines[i][3]), Long.parseLong(lines[i][2]), lines[i][4]));
		}
		ChatScreen chat = ChatTabs.getInstance(accountId).findScreen(contactId);
		if (chat != null) {
			// built again from the whole conversation
			chat.messagePanel.removeAll();
			chat.requestRefresh(true);
		}
	}
}
