package unnamed;

import java.util.Hashtable;

/**
 * As a task, opens a menu of an account as a popup in slot 2: menu type 4 is the contact list's
 * menu (add a contact, send to an address, rename the selected contact, exit), 6 the compose
 * screen's (help, cancel); it takes the commands of its menu. As the shared instance, it reaches
 * an account's contact list and history, and switches between the account's screens: showScreen
 * picks the screen (5 is the contact list), applyScreenChange shows it.
 */
public final class ContactMenuProvider extends Task implements CommandListener {
	private static ContactMenuProvider instance;
	private static HistoryService[] histories = new HistoryService[Device.getCommunityCount()];
	private Screen pending;
	/** The chat the quick texts (screen 18) go to, and their list. */
	private ChatScreen quickTextChat;
	private ContactMenu quickTexts;

	public ContactMenuProvider(int menuType, int accountId) {
		super(accountId, menuType);
	}

	public static synchronized ContactMenuProvider getInstance() {
		if (instance == null) {
			instance = new ContactMenuProvider(0, Device.DEFAULT_ACCOUNT);
		}
		return instance;
	}

	public void run() {
		MenuItem[] items;
		if (code == 4) {
			boolean selected = getContactList(accountId).getSelected() != null;
			items = new MenuItem[] {
					new MenuItem(new MenuCommandListener("ADD_CONTACT", this), Strings.get(accountId, Strings.ADD_CONTACT)),
					new MenuItem(new MenuCommandListener("SEND_TO", this), Strings.get(accountId, Strings.SEND_TITLE)),
					selected ? new MenuItem(new MenuCommandListener("RENAME", this), Strings.get(accountId, Strings.REPLY_TITLE)) : null,
					new MenuItem(new AppCommandTask(0), Strings.get(accountId, Strings.EXIT))};
		}
		else {
			items = new MenuItem[] {
					new MenuItem(new MenuCommandListener("HELP"), Strings.get(accountId, Strings.HELP)),
					new MenuItem(new MenuCommandListener("CANCEL"), Strings.get(accountId, Strings.CANCEL_LABEL))};
		}
		PopupScreen menu = new PopupScreen(accountId, new Layout(null, new MenuCommand(Strings.get(accountId, Strings.BACK), new AppCommandTask(3))));
		menu.setSlot(2);
		ContactMenu list = new ContactMenu(items);
		menu.menu.setItems(new Sprite[] {list});
		menu.place();
		menu.setCurrent(list);
		// at once: a popup rising over a compose screen would end in its hide callback (mode 2),
		// which leaves the compose screen
		ScreenManager.getInstance().setScreen(menu);
	}

	/**
	 * The contact list menu's commands open a compose screen: NEW_CONTACT (0), SEND_TO (1),
	 * or RENAME (2) with the selected contact's name. Those of the quick texts insert the text
	 * chosen into the chat, or open it in TEMPLATE (3) to edit it.
	 */
	public void handleCommand(Object command) {
		if (command.equals("ADD_CONTACT")) {
			AppController.showScreen(accountId, new ComposeScreen(accountId, 0));
		}
		else if (command.equals("SEND_TO")) {
			AppController.showScreen(accountId, new ComposeScreen(accountId, 1));
		}
		else if (command.equals("RENAME")) {
			Contact contact = getContactList(accountId).getSelected();
			AppController.showScreen(accountId, new ComposeScreen(accountId, 2, TextUtils.hasText(contact.nickname) ? contact.nickname : contact.id));
		}
		else {
			int chatAccount = quickTextChat.accountId;
			int index = quickTexts.getSelectedIndex();
			String text = AppController.getPreferences(chatAccount).quickTexts[index];
			if (command.equals("QUICK_TEXT")) {
				ScreenManager.getInstance().reshowCurrentMenu();
				quickTextChat.insertText(text);
			}
			else {
				AppController.showScreen(chatAccount, new ComposeScreen(chatAccount, 3, text, index));
			}
		}
	}

	public ContactList getContactList(int accountId) {
		return Engine.getInstance().getAccount(accountId).roster;
	}

	public synchronized HistoryService getHistoryService(int accountId) {
		if (histories[accountId] == null) {
			histories[accountId] = new HistoryService(accountId);
		}
		return histories[accountId];
	}

	/**
	 * Closes the open menu, so it is built anew with the current labels when opened again.
	 */
	public void refreshMenu() {
		ScreenManager.getInstance().refreshPopups();
	}

	public void showScreen(int accountId, int screen) {
		showScreenWithParams(accountId, screen, null);
	}

	/**
	 * Screen 18 is the list of quick texts for the chat of "convScreen".
	 */
	public void showScreenWithParams(int accountId, int screen, Hashtable params) {
		if (screen == 5) {
			pending = ContactListScreen.getInstance(accountId);
		}
		else if (screen == 18) {
			quickTextChat = (ChatScreen) params.get("convScreen");
			String[] texts = AppController.getPreferences(accountId).quickTexts;
			MenuItem[] items = new MenuItem[texts.length];
			for (int i = 0; i < texts.length; i++) {
				items[i] = new MenuItem(new MenuCommandListener("QUICK_TEXT", this), texts[i]);
			}
			PopupScreen list = new PopupScreen(accountId, new Layout(
					new MenuCommand(Strings.get(accountId, Strings.QUICK_TEXT_EDIT), new MenuCommandListener("EDIT", this)),
					new MenuCommand(Strings.get(accountId, Strings.BACK), new AppCommandTask(3))));
			list.setSlot(2);
			quickTexts = new ContactMenu(items);
			list.menu.setItems(new Sprite[] {quickTexts});
			list.place();
			list.setCurrent(quickTexts);
			pending = list;
		}
	}

	public void applyScreenChange() {
		if (pending != null) {
			// a screen already shown is shown again in place
			ScreenManager.getInstance().setScreenWithTransition(pending, pending == ScreenManager.getInstance().getCurrentMenu() ? 0 : 2);
			pending = null;
		}
	}
}
