package unnamed;

/**
 * The header of a chat: the contact's name and presence.
 */
public final class ContactView extends TextLine {
	public ContactView(int accountId, int thickness) {
		setFont(Constants.headerFont);
		setTextColor(Constants.getColor(accountId, 1));
		setMargin(Constants.headerPaddingLeft, thickness);
	}

	public void setContact(Contact contact, boolean showStatus) {
		String name = TextUtils.hasText(contact.nickname) ? contact.nickname : contact.id;
		setText(showStatus ? name + " (" + contact.status + ")" : name);
	}
}
