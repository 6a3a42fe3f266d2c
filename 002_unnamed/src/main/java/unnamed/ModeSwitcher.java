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
}
