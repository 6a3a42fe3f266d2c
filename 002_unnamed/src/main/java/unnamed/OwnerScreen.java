package unnamed;

/**
 * View 100, behind the main menu: each entry opens its screen. My location asks the server for
 * the place at the GPS position and shows it. It is also the task of route planning and search
 * (kind 6): the place chosen there becomes the destination.
 */
public class OwnerScreen extends BaseScreen3 implements ResultListener, DeferredTask {
	public OwnerScreen(int id, NavController host) {
		super(id, host);
	}

	public final void refreshLocation() {
		Context session = host.navigationController;
		if (session.fixCount == 0) {
			host.openGps();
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
		host.createView(host.navigationController.current, this);
	}

	public final void openRoute() {
		host.openDeferred(this);
	}

	public final int getKind() {
		return 6;
	}

	public final int getMode() {
		return 0;
	}

	public final String getTitle() {
		return Strings.get(444);
	}

	public final String getDescription() {
		return Strings.get(196);
	}

	public final int getStatus() {
		return 0;
	}

	public final void apply(DataSource place) {
		host.applyTarget(place);
	}

	public final void handleItemChange(DataSource place) {
		apply(place);
	}

	public final void run() {
	}

	public final void openInbox() {
		host.showSettingsPanel(null);
	}

	public final void openAddressBook() {
		host.enqueueAction(650);
	}

	public final void openPreferences() {
		host.enqueueAction(5);
	}
}
