package unnamed;

/**
 * View 650, the saved places: one row a place, with its icon. Select opens the actions of the place (details,
 * route to it, send by SMS, edit, delete); the left soft key adds the current position.
 */
public final class PlaceListScreen extends BaseScreen2 {
	private static final short[] ACTIONS = { 257, 660, 661, 662, 663 };
	private LocationController owner;
	private MenuItem addKey;
	private int place = -1;
	private int shownCount;

	public PlaceListScreen(int id, BaseScreen3 parent) {
		super(id, Strings.get(231), 2);
		owner = (LocationController) parent;
	}

	public final void onStart() {
		owner.initState();
		super.onStart();
	}

	public final void loadFromModel() {
		resetItems();
		if (place < 0) {
			setTitle(Strings.get(231), 0);
			setEmptyText(Strings.get(665));
			for (int i = 0; AuditManager.getRecord(i) != null; i++) {
				addItem(new MenuItem(AuditManager.getRecord(i).title));
				getItem(i).setImage(AuditManager.getRecord(i).payload.getImage(false));
			}
			owner.pendingCount = shownCount = getItemCount();
			addKey = new MenuItem((short) 664);
			addSoftKey(addKey);
			addSoftKey(new MenuItem((short) 351));
		} else {
			setTitle(AuditManager.getRecord(place).title, 0);
			for (int i = 0; i < ACTIONS.length; i++)
				addItem(new MenuItem(ACTIONS[i]));
			addSoftKey(new MenuItem((short) 351));
		}
		setFocus(0, false);
	}

	/**
	 * The list is built again when the server's answer has changed the places under it.
	 */
	protected final void paintContent(javax.microedition.lcdui.Graphics g) {
		if (place < 0 && (AuditManager.getRecord(shownCount) != null || shownCount > 0 && AuditManager.getRecord(shownCount - 1) == null))
			loadFromModel();
		super.paintContent(g);
	}

	protected final void onItemSelected(ConfirmDialog item) {
		if (place < 0) {
			place = item.result;
			loadFromModel();
			return;
		}
		int index = place;
		place = -1;
		switch (item.result) {
		case 0:
			owner.openRecord(index);
			break;
		case 1:
			owner.openAndDispatch(index);
			break;
		case 2:
			owner.showRecordInfo(index);
			break;
		case 3:
			owner.showDetails(index);
			break;
		case 4:
			owner.showLocation(index);
			break;
		}
		loadFromModel();
	}

	public final void onSoftKey(MenuItem item) {
		if (item == addKey)
			owner.requestAccess();
		else
			onExit();
	}

	protected final void onExit() {
		if (place < 0) {
			app.popQueue();
		} else {
			place = -1;
			loadFromModel();
		}
	}
}
