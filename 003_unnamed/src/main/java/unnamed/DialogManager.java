package unnamed;

import java.util.Hashtable;

/**
 * Shows dialogs through PresetScreens. A dialog that may wait is kept until the account's contact
 * list shows again, unless that list is shown now.
 */
public final class DialogManager {
	private static DialogManager instance;
	private Hashtable waiting = new Hashtable();

	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public void showDialog(int accountId, int preset, boolean mayWait, Hashtable args) {
		if (mayWait && !ContactListScreen.getInstance(accountId).isCurrent()) {
			waiting.put(new Integer(accountId), new Object[] {new Integer(preset), args});
			return;
		}
		PresetScreens.getInstance().showPreset(accountId, preset, args);
	}

	/**
	 * Shows the dialog waiting for the account, if any.
	 */
	public void update(int accountId) {
		Object[] dialog = (Object[]) waiting.remove(new Integer(accountId));
		if (dialog != null) {
			PresetScreens.getInstance().showPreset(accountId, ((Integer) dialog[0]).intValue(), (Hashtable) dialog[1]);
		}
	}
}
