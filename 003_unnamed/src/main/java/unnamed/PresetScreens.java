package unnamed;

import java.util.Hashtable;

/**
 * The screens every account shares: the home screen (the contact list), and the dialogs shown in
 * popup slot 4: preset 16, a message ("title", "text", and the softkeys "cmdLine"), and preset 4,
 * a progress note ("messageText", "progressMode", and the softkeys "commandLine").
 */
public final class PresetScreens {
	private static PresetScreens instance;
	private PopupScreen shown;

	public static synchronized PresetScreens getInstance() {
		if (instance == null) {
			instance = new PresetScreens();
		}
		return instance;
	}

	public void showPreset(int accountId, int preset, Hashtable args) {
		PopupScreen dialog;
		if (preset == 16) {
			Layout softkeys = (Layout) args.get("cmdLine");
			dialog = new PopupScreen(accountId, softkeys != null ? softkeys
					: new Layout(null, new MenuCommand(Strings.get(accountId, Strings.OK_LABEL), new ScreenChange(accountId, 98))));
			dialog.menu.setItems(new Sprite[] {new ColorRectItem(accountId, (String) args.get("title")), text(accountId, (String) args.get("text"))});
		}
		else {
			dialog = new PopupScreen(accountId, (Layout) args.get("commandLine"));
			dialog.menu.setItems(new Sprite[] {text(accountId, (String) args.get("messageText"))});
		}
		dialog.place();
		ScreenManager.getInstance().setScreen(dialog);
		// set after, so a close from the hide callback of the screen below leaves it
		shown = dialog;
	}

	private static Sprite text(int accountId, String text) {
		PreviewPanel panel = new PreviewPanel(accountId);
		panel.setFont(Constants.popupFont);
		panel.setPadding(Constants.popupPaddingX, Constants.popupPaddingY, Constants.popupPaddingX, Constants.popupPaddingY);
		panel.setText(text);
		return panel;
	}

	/**
	 * Takes the dialog away, if it is the screen on top.
	 */
	public void close(int accountId) {
		if (shown != null && shown == ScreenManager.getInstance().getCurrentScreen()) {
			ScreenManager.getInstance().clearPopupSlot(4);
		}
		shown = null;
	}

	public void showHome(int accountId) {
		ContactMenuProvider.getInstance().showScreen(accountId, 5);
		ContactMenuProvider.getInstance().applyScreenChange();
	}
}
