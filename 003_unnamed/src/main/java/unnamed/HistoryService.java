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
	 * The server answers one "message" line a message: incoming (1 or 0), time, text.
	 */
	public void requestHistory(String contactId) {
		Session session = AppController.getSession(accountId);
		SessionRequest request = session.newRequest("history");
		request.setArgs(new Object[] {contactId}, 0);
		String[][] lines = RequestDispatcher.getInstance().send(request, true);
		for (int i = 0; lines != null && i < lines.length; i++) {
			Conversations.getInstance().add(accountId, contactId,
					new ChatMessage(lines[i][1].equals("1"), 0, Long.parseLong(lines[i][2]), lines[i][3]));
		}
	}
}
