package unnamed;

/**
 * View 100, behind the main menu: each entry opens its screen. My location asks the server for
 * the place at the GPS position and shows it.
 */
public class OwnerScreen extends BaseScreen3 implements ResultListener {
	public OwnerScreen(int id, NavController host) {
		super(id, host);
	}

	public final void refreshLocation() {
		Context session = host.navigationController;
		if (session.fixCount == 0) {
			host.showLoadError();
			return;
		}
		host.requestLocation(session.tracker.x, session.tracker.y, this);
	}

	public final void onResult(DataSource place) {
		host.showDetail(place, null);
	}

	public final void onMessage(String message) {
		host.showMessage(null, message, 4);
	}

	public final void openPoi() {
		host.enqueueAction(499);
	}

	public final void openRoute() {
		host.enqueueAction(601);
	}

	public final void openInbox() {
		host.enqueueAction(702);
	}

	public final void openAddressBook() {
		host.enqueueAction(650);
	}

	public final void openPreferences() {
		host.enqueueAction(5);
	}
}
