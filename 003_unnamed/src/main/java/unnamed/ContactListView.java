package unnamed;

/**
 * The contact list of an account as a view other screens return to; leaving it inactive has the
 * list built again when it next shows.
 */
public final class ContactListView {
	private static ContactListView[] instances = new ContactListView[Device.getScreenCount()];
	private int accountId;

	private ContactListView(int accountId) {
		this.accountId = accountId;
	}

	public static synchronized ContactListView getInstance(int accountId) {
		if (instances[accountId] == null) {
			instances[accountId] = new ContactListView(accountId);
		}
		return instances[accountId];
	}

	public void setActive(boolean active) {
		if (!active) {
			ContactListScreen.getInstance(accountId).requestRefresh(false);
		}
	}
}
