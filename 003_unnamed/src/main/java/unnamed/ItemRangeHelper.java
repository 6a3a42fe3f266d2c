package unnamed;

import java.util.Hashtable;

/**
 * Opens a popup of the screen shown: code 9 its menu of commands, code 18 the options of a text
 * ("text"), shown in a message dialog.
 */
public final class ItemRangeHelper extends Task {
	private Hashtable params;

	public ItemRangeHelper(int code, int accountId) {
		super(accountId, code);
	}

	public ItemRangeHelper(int code, Hashtable params, int accountId) {
		super(accountId, code);
		this.params = params;
	}

	public void run() {
		if (code == 9) {
			ChatScreen chat = (ChatScreen) ScreenManager.getInstance().getCurrentMenu();
			PopupScreen menu = new PopupScreen(accountId, new Layout(null, new MenuCommand(Strings.get(accountId, Strings.BACK), new AppCommandTask(3))));
			menu.setSlot(2);
			ContactMenu list = chat.getCommands();
			menu.menu.setItems(new Sprite[] {list});
			menu.place();
			menu.setCurrent(list);
			ScreenManager.getInstance().setScreenWithTransition(menu, 5);
		}
		else if (code == 18) {
			Hashtable args = new Hashtable();
			args.put("title", Strings.get(accountId, Strings.TEXT_OPTIONS));
			args.put("text", params.get("text"));
			PresetScreens.getInstance().showPreset(accountId, 16, args);
		}
	}
}
