package unnamed;

import java.util.Vector;

/**
 * An account of the user with the chat server; roster is its contact list.
 */
public final class Account {
	public ContactList roster;

	public Account(int accountId) {
		roster = new ContactList(accountId);
	}

	public Vector getContacts(boolean showOffline, boolean showGroups) {
		return roster.getContacts(showOffline, showGroups);
	}
}
