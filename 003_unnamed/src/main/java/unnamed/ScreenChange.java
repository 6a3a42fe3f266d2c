package unnamed;

import java.util.Hashtable;

/**
 * A change an account's screens ask for: 7 blocks the contact, 14 shows a help text, 17 adds
 * the contact, 98 closes the dialog, 99 goes back to the contact list.
 */
public final class ScreenChange extends Task {
	private Object arg;

	public ScreenChange(int accountId, int code) {
		super(accountId, code);
	}

	public ScreenChange(int accountId, int code, Object arg) {
		super(accountId, code);
		this.arg = arg;
	}

	public void run() {
		switch (code) {
			case 7: {
				Contact contact = (Contact) arg;
				SessionRequest request = AppController.getSession(accountId).newRequest("block");
				request.setArgs(new Object[] {contact.id}, 0);
				if (RequestDispatcher.getInstance().send(request, true) != null) {
					contact.blocked = true;
					ContactListScreen.getInstance(accountId).requestRefresh(false);
				}
				else {
					AppController.getSession(accountId).showRefusal();
				}
				break;
			}
			case 14: {
				Hashtable args = new Hashtable();
				args.put("title", Strings.get(accountId, Strings.HELP));
				args.put("text", arg);
				PresetScreens.getInstance().showPreset(accountId, 16, args);
				break;
			}
			case 17:
				ContactBook.getInstance().add((Contact) arg, accountId);
				break;
			case 98:
				PresetScreens.getInstance().close(accountId);
				break;
			case 99:
				PresetScreens.getInstance().showHome(accountId);
				break;
		}
	}
}
