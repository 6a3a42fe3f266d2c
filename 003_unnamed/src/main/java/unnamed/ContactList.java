package unnamed;

import java.util.Vector;

/**
 * The roster of an account as the server gave it: the user's own name and status, the contacts
 * in server order and their groups.
 */
public final class ContactList {
	private int accountId;
	private String name = "";
	public String status = "offline";
	Vector contacts = new Vector();
	Vector groups = new Vector();
	public UnreadCounter unreadCounter = new UnreadCounter();

	public ContactList(int accountId) {
		this.accountId = accountId;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return contacts.size();
	}

	/**
	 * The contacts to show; with groups, each group header is followed by its members unless it is
	 * collapsed. Offline contacts are left out unless showOffline.
	 */
	public Vector getContacts(boolean showOffline, boolean showGroups) {
		Vector shown = new Vector();
		if (showGroups) {
			for (int i = 0; i < groups.size(); i++) {
				ContactGroup group = (ContactGroup) groups.elementAt(i);
				shown.addElement(group);
				if (!group.collapsed) {
					addShown(shown, group.members, showOffline);
				}
			}
		}
		else {
			addShown(shown, contacts, showOffline);
		}
		return shown;
	}

	public boolean contains(String id) {
		return get(id) != null;
	}

	public boolean isBlocked(String id) {
		Contact contact = get(id);
		return contact != null && contact.blocked;
	}

	/**
	 * The contact selected in the account's contact list, or null.
	 */
	public Contact getSelected() {
		Object selected = ContactListScreen.getInstance(accountId).getSelectedContact();
		return selected instanceof Contact ? (Contact) selected : null;
	}

	/**
	 * Sends a chat message to the contact through the server and keeps it in the conversation,
	 * with the system messages the server answers ("system", code).
	 */
	public void sendMessage(String id, String text) {
		Session session = AppController.getSession(accountId);
		SessionRequest request = session.newRequest("send");
		request.setArgs(new Object[] {id, text}, 0);
		String[][] answer = RequestDispatcher.getInstance().send(request, true);
		if (answer != null) {
			long now = System.currentTimeMillis();
			Conversations.getInstance().add(accountId, id, new ChatMessage(false, 0, now, text));
			for (int i = 0; i < answer.length; i++) {
				Conversations.getInstance().add(accountId, id, new ChatMessage(false, 16, now, answer[i][1]));
			}
		}
		else {
			session.showRefusal();
		}
	}

	/**
	 * Sends a picture to the contact through the server, its bytes in hex, and notes it in the
	 * conversation.
	 */
	public void sendPicture(String id, byte[] picture) {
		Session session = AppController.getSession(accountId);
		SessionRequest request = session.newRequest("picture");
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < picture.length; i++) {
			hex.append(Integer.toHexString(0x100 | picture[i] & 0xff).substring(1));
		}
		request.setArgs(new Object[] {id, hex.toString()}, 0);
		if (RequestDispatcher.getInstance().send(request, true) != null) {
			Conversations.getInstance().add(accountId, id,
					new ChatMessage(false, 1, System.currentTimeMillis(), Strings.format(accountId, Strings.PICTURE_SENT, String.valueOf(picture.length))));
		}
		else {
			session.showRefusal();
		}
	}

	public Contact get(String id) {
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = (Contact) contacts.elementAt(i);
			if (contact.id.equals(id)) {
				return contact;
			}
		}
		return null;
	}

	/**
	 * Takes over the roster lines of the server: "self", id, name, status, then one "contact", id,
	 * name, group, status, blocked (1 or 0) a contact.
	 */
	void load(String[][] lines) {
		contacts.removeAllElements();
		groups.removeAllElements();
		for (int i = 0; i < lines.length; i++) {
			String[] f = lines[i];
			if (f[0].equals("self")) {
				name = f[2];
				status = f[3];
			}
			else if (f[0].equals("contact")) {
				Contact contact = new Contact();
				contact.setAddress(f[1]);
				contact.setNickname(f[2]);
				contact.group = f[3];
				contact.status = f[4];
				contact.blocked = f[5].equals("1");
				contacts.addElement(contact);
				group(f[3]).members.addElement(contact);
			}
		}
	}

	private ContactGroup group(String name) {
		for (int i = 0; i < groups.size(); i++) {
			if (((ContactGroup) groups.elementAt(i)).name.equals(name)) {
				return (ContactGroup) groups.elementAt(i);
			}
		}
		ContactGroup group = new ContactGroup(name);
		groups.addElement(group);
		return group;
	}

	private static void addShown(Vector shown, Vector from, boolean showOffline) {
		for (int i = 0; i < from.size(); i++) {
			Contact contact = (Contact) from.elementAt(i);
			if (showOffline || contact.isOnline()) {
				shown.addElement(contact);
			}
		}
	}
}
