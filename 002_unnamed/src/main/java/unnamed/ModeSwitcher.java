package unnamed;

/**
 * View 300: switches the navigation mode; refused while a route is being calculated.
 */
public class ModeSwitcher extends BaseScreen3 {
	public int mode = 2;

	public ModeSwitcher(int id, NavController host) {
		super(id, host);
	}

	public final boolean switchMode(int newMode, boolean force) {
		if (!force && host.isStateActive(3))
			return false;
		mode = newMode;
		Config.saveMode(newMode);
		return true;
	}

	final Action createScreen() {
		return new ModeScreen(id);
	}

	/**
	 * The ways to go to the destination: guidance (mode 2) or the map modes 0, 1 and 3.
	 */
	private final class ModeScreen extends BaseScreen2 {
		private final int[] modes = { 2, 0, 1, 3 };

		ModeScreen(int screenId) {
			super(screenId, Strings.get(230), 2);
		}

		public final void onShow() {
			super.onShow();
			resetItems();
			setTitle(MenuState.buildText(host, host.navigationController.toLocation, false, 0, 0), 0);
			for (int i = 0; i < modes.length; i++) {
				ConfirmDialog item = new ConfirmDialog(this, modes[i], null, Strings.get(720 + i), 0);
				item.setFlag(2, true);
				addItem(item);
			}
		}

		protected final void onMenuAction(ConfirmDialog item) {
			host.setScreenMode(item.result, false, false);
		}
	}
}
