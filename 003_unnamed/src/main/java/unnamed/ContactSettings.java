package unnamed;

/**
 * How an account's contact list shows: with offline contacts or not, in groups or not (settings
 * showOffline and groupsEnabled).
 */
public final class ContactSettings {
	public boolean showOffline;
	public boolean groupsEnabled;
	private ContactList roster;

	public ContactSettings(int accountId, ContactList roster) {
		this.roster = roster;
		showOffline = Device.getBoolean(accountId, "showOffline", true);
		groupsEnabled = Device.getBoolean(accountId, "groupsEnabled", true);
	}

	public boolean hasGroups() {
		return roster.groups.size() > 0;
	}
}
