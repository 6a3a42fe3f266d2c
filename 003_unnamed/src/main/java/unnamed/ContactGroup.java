package unnamed;

import java.util.Vector;

/**
 * A group of the contact list and its members.
 */
public final class ContactGroup {
	public String name;
	public boolean collapsed;
	Vector members = new Vector();

	public ContactGroup(String name) {
		this.name = name;
	}

	/**
	 * The number of members that expanding or collapsing the group shows or hides.
	 */
	public int toggle(boolean showOffline) {
		int count = 0;
		for (int i = 0; i < members.size(); i++) {
			if (showOffline || ((Contact) members.elementAt(i)).isOnline()) {
				count++;
			}
		}
		return count;
	}
}
