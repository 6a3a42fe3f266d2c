package unnamed;

/**
 * Adds contacts to an account's list through the server.
 */
public final class ContactBook {
	private static ContactBook instance;

	public static synchronized ContactBook getInstance() {
		if (instance == null) {
			instance = new ContactBook();
		}
		return instance;
	}

	public Contact createContact(String address, int accountId) {
		Contact contact = new Contact();
		contact.setAddress(address);
		return contact;
	}

	/**
	 * Asks the server to add the contact, then loads the list again and shows it; a refusal shows
	 * the server's reason over the list.
	 */
	public void add(Contact contact, int accountId) {
		Session session = AppController.getSession(accountId);
		SessionRequest request = session.newRequest("add");
		request.setArgs(new Object[] {contact.id, contact.nickname == null ? "" : contact.nickname}, 0);
		if (RequestDispatcher.getInstance().send(request, true) != null) {
			String[][] roster = RequestDispatcher.getInstance().send(session.newRequest("roster"), true);
			if (roster != null) {
				session.contacts.load(roster);
			}
			ContactListScreen.getInstance(accountId).requestRefresh(false);
			PresetScreens.getInstance().showHome(accountId);
		}
		else {
			session.showRefusal(true);
			PresetScreens.getInstance().showHome(accountId);
		}
	}
}
