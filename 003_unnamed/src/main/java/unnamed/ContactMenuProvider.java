package unnamed;

import java.util.Hashtable;

/**
 * As a task, opens a menu of an account as a popup in slot 2: menu type 4 is the contact list's
 * menu, 6 the compose screen's. As the shared instance, it reaches an account's contact list and
 * history, and switches between the account's screens: showScreen picks the screen (5 is the
 * contact list), applyScreenChange shows it.
 */
public final class ContactMenuProvider extends Task {
	private static ContactMenuProvider instance;
	private static HistoryService[] histories = new HistoryService[Device.getCommunityCount()];
	private Screen pending;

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
		MenuItem exit = new MenuItem(new AppCommandTask(0), Strings.get(accountId, Strings.EXIT));
		MenuItem[] items = code == 4 ? new MenuItem[] {exit} : new MenuItem[] {new MenuItem(new MenuCommandListener("HELP"), Strings.get(accountId, Strings.HELP))};
		PopupScreen menu = new PopupScreen(accountId, new Layout(null, new MenuCommand(Strings.get(accountId, Strings.BACK), new AppCommandTask(3))));
		menu.setSlot(2);
		ContactMenu list = new ContactMenu(items);
		menu.menu.setItems(new Sprite[] {list});
		menu.place();
		menu.setCurrent(list);
		ScreenManager.getInstance().setScreenWithTransition(menu, 5);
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

	public void showScreenWithParams(int accountId, int screen, Hashtable params) {
		if (screen == 5) {
			pending = ContactListScreen.getInstance(accountId);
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
