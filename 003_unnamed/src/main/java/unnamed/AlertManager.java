package unnamed;

/**
 * The alerts of new messages per account; they are suspended while the camera runs.
 */
public final class AlertManager {
	private static AlertManager instance;
	boolean[] suspended = new boolean[Device.getCommunityCount()];

	public static synchronized AlertManager getInstance() {
		if (instance == null) {
			instance = new AlertManager();
		}
		return instance;
	}

	/**
	 * The account's chat is shown: its alerts are read, and alerts resume.
	 */
	public void clearAlerts(int accountId) {
		suspended[accountId] = false;
	}

	public void suspendAlerts(int accountId) {
		suspended[accountId] = true;
	}
}
