package unnamed;

/**
 * View 100, behind the main menu: each entry opens its screen.
 */
public class OwnerScreen extends BaseScreen3 {
	public OwnerScreen(int id, NavController host) {
		super(id, host);
	}

	public final void refreshLocation() {
		host.enqueueAction(102);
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
