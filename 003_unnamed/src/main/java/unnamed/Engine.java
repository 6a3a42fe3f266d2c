package unnamed;

/**
 * Holds the accounts, their contact list settings, the main menu entry and the overlay.
 */
public final class Engine {
	private static Engine instance;
	private Account[] accounts = new Account[Device.getCommunityCount()];
	private ContactSettings[] settings = new ContactSettings[accounts.length];
	private MenuItem menu;
	private Overlay overlay = new Overlay();

	public static synchronized Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	/**
	 * True while a request to the server is on its way.
	 */
	public boolean isBusy() {
		return RequestDispatcher.getInstance().isBusy();
	}

	/**
	 * The entry at the top of the contact list that opens the menu of the default account.
	 */
	public MenuItem getMenu() {
		if (menu == null) {
			menu = new MenuItem(new ContactMenuProvider(4, Device.DEFAULT_ACCOUNT), Strings.get(Device.DEFAULT_ACCOUNT, Strings.MENU));
		}
		return menu;
	}

	public synchronized Account getAccount(int accountId) {
		if (accounts[accountId] == null) {
			accounts[accountId] = new Account(accountId);
		}
		return accounts[accountId];
	}

	public synchronized ContactSettings getContact(int accountId) {
		if (settings[accountId] == null) {
			settings[accountId] = new ContactSettings(accountId, getAccount(accountId).roster);
		}
		return settings[accountId];
	}

	/**
	 * The carousel of the accounts, named as the server knows the user; it starts at the account
	 * shown, and the account it stops at shows its contact list.
	 */
	public Overlay getOverlay() {
		if (overlay.getItems().length != accounts.length) {
			MenuItem[] items = new MenuItem[accounts.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = new MenuItem(new ScreenChange(i, 99), "");
			}
			overlay.setItems(items);
		}
		for (int i = 0; i < accounts.length; i++) {
			((MenuItem) overlay.getItems()[i]).setLabel(getAccount(i).roster.getName());
		}
		if (!overlay.focused) {
			overlay.selected = ScreenManager.getInstance().getCurrentMenu().accountId;
		}
		return overlay;
	}
}
