package unnamed;

/**
 * A list the phone's contacts are searched into (PolarisMidlet.startLoadContacts): each contact
 * found comes with its name, its address and the id of the search.
 */
public interface ContactsList {
	void addContact(String name, String address, int id);
}
