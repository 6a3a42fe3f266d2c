/*
 * Controller for the saved records held by AuditManager. It opens, shows, dispatches and removes
 * entries by index, builds new records from picked or queued locations, and merges server replies
 * back into the store. currentId and currentRecord are shared state that most methods set before
 * acting. state decides what runPendingAction does: 1 reloads the stored record and pops the
 * queue, and 2 submits a session request or removes the record locally. awaitingResult ensures
 * that only a handleItemChange following requestAccess builds a record; onShown clears it when it
 * cancels the request.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LocationController extends BaseScreen3 implements Activatable, NavListener, ResultListener, DeferredTask, Scrollable {
	
    /**
     * The task this controller works for; getStatus forwards to it, and openOrDelegate may hand
     * records to it.
     */
    private DeferredTask parent;

    /**
     * checkMatch sets it to 1 and showLocation to 2 before a link prompt; runPendingAction reads
     * it.
     */
    private int state;

    /**
     * isBusy refuses new requests once this reaches 99.
     */
    public int pendingCount;
    public int currentId;
    public SaveRecord currentRecord;
    public String[] labels;
    public Image[] icons;
    public boolean enabled;
    /**
     * Screen id queued after removals and syncs; queueRequest can replace the default.
     */
    public int returnScreen;

    public BaseScreen3 session = null;

    /**
     * True only between requestAccess and the next handleItemChange or onShown.
     */
    private boolean awaitingResult;
    private Action listener;

	public LocationController(int id, NavController game) {
		super(id, game);
	}

	public final void initState() {
		awaitingResult = false;
		currentId = 0;
		enabled = true;
		AuditManager.reset();
		returnScreen = defaultId;
		if (session == null) {
			// The view for id 652 is cast to Session, so it must be one.
			session = (Session) (app.getView(652));
		}
	}

	public final void attach(DeferredTask parent) {
		this.parent = parent;
		// Only a parent of kind 4 leaves this enabled.
		if (this.parent.getKind() == 4) {
			enabled = true;
		} else {
			enabled = false;
		}
		// The action is created once and reused by every later attach.
		if (listener == null) {
			listener = app.getAction(650, this);
		}
		app.enqueue(listener);
	}

	public final void onList(DataSource[] cards, int total) {

	}

	public final void openRecord(int index) {
		currentRecord = AuditManager.getRecord(index);
		currentId = index;
		DataSource card = currentRecord.payload;
		app.showDetailFull(card, currentRecord.title, card.getImage(true), currentRecord.footer, currentRecord.subtitle,
				this);
	}

	public final void openAndDispatch(int index) {
		// A negative index is ignored, and currentId and currentRecord stay as they were.
		if (index >= 0) {
			currentRecord = AuditManager.getRecord(index);
			currentId = index;
			DataSource card = currentRecord.payload;
			app.applyTarget(card);
		}
	}

	public final void openOrDelegate(int index) {
		currentRecord = AuditManager.getRecord(index);
		currentId = index;
		DataSource card = currentRecord.payload;
		// A parent in any mode other than 1 receives the record; with no parent, or in mode 1, the
		// details are shown here.
		if (parent != null && parent.getMode() != 1) {
			parent.handleItemChange(card);
		} else {
			app.showDetailFull(card, currentRecord.title, card.getImage(true), currentRecord.footer,
					currentRecord.subtitle, this);
		}
	}

	public final void showRecordInfo(int index) {
		// A negative index reuses the current currentId.
		if (index >= 0) {
			currentId = index;
		}
		SaveRecord record = AuditManager.getRecord(currentId);
		app.sendRequest(
				record.title, record.footer, record.payload);
	}

	public final void openPlace(int index) {
		if (index >= 0) {
			currentId = index;
		}
		SaveRecord record = AuditManager.getRecord(currentId);
		DataSource card = record.payload;
		NavigationScreen.handleItemChange(card);
		app.applyTarget(card);
	}

	public final void showLocation(int index) {
		if (index >= 0) {
			currentRecord = AuditManager.getRecord(index);
			currentId = index;
		}
		// runPendingAction reads state 2 to submit a session request for this record.
		state = 2;
		// The record's text replaces the <LOCATION> placeholder in string 59.
		String results = Strings.get(59, "<LOCATION>",
				currentRecord.toString());
		app.showLink(results, this);
	}

	public final void showDetails(int index) {
		if (index >= 0) {
			currentId = index;
			currentRecord = AuditManager.getRecord(currentId);
		}
		app.enqueueWithView(651, this);
	}

	public final void showError(String errorMsg) {
		// -1 means there is no current stored record.
		currentId = -1;
		app.showMessageTimed(null, errorMsg, 4, 3000);
	}

	public final void checkMatch(String originalName, String originalAddress,
			String originalPhone) {
		// All three fields must match; a match only pops the queue, and any difference sets state
		// 1 and shows string 60.
		if (currentRecord.title.equals(originalName)
				&& currentRecord.subtitle.equals(originalAddress)
				&& currentRecord.footer.equals(originalPhone)) {
			app.popQueue();
		} else {
			state = 1;
			String header = Strings.get(60);
			app.showLink(header, this);
		}
	}

	public final void showDefault() {
		app.isStateActive(650);
		showDetails(-1);
	}

	public final void showAlternate() {
		app.isStateActive(650);
		showLocation(-1);
	}

	public final void onShown(boolean save) {
		// Cleared with the cancel, so a late result does not open the details.
		awaitingResult = false;
		app.cancelLocation();
		app.popQueue();
		NavController host = app;
	}

	public final void requestAccess() {
		// Requests are refused while 99 or more are pending.
		if (!isBusy()) {
			awaitingResult = true;
			app.requestLocation(this);
		}
	}

	public final void queueRequest(DataSource location, int returnId, String title, String message, String detail) {
		if (!isBusy()) {
			// A location of type -1 is refused with string 71 and a timed message of 5000.
			if (location.type != -1) {
				returnScreen = returnId;
				// The new record has not come from the store, so currentId is -1 until refresh
				// finds its index.
				currentId = -1;
				currentRecord = new SaveRecord();
				currentRecord.reset();
				currentRecord.payload = location;
				currentRecord.title = title;
				currentRecord.footer = detail;
				currentRecord.subtitle = message;
				app.enqueueWithView(651, this);
			} else {
				app.showMessageTimed(
						null,
						Strings.get(71), 4, 5000);
			}
		}
	}

	public final void onMessage(String msg) {
		app.isStateActive(650);
		app.enqueueWithView(651, this);
	}

	private boolean isBusy() {
		boolean busy = false;
		if (pendingCount >= 99) {
			String alert = Strings.get(72);
			app.showMessage(null, alert, 4);
			busy = true;
		}
		return busy;
	}

	public final void runPendingAction() {
		switch (state) {
		case 1:
			// State 1 reloads the stored copy, replacing whatever currentRecord held.
			currentRecord = AuditManager.getRecord(currentId);
			app.popQueue();
			break;
		case 2:
			if (session != null) {
				SessionRequest request = new SessionRequest();
				request.init();
				request.type = 1;
				// The request identifies the record only by the timestamp stored for currentId.
				request.timestamps[0] = AuditManager.getRecord(currentId).timestamp;
				request.mode = 1;
				request.count = 0;
				request.flag = 0;
				((Session) session).submit(request, this, true);
			} else {
				// Without a session, the record is removed locally at once.
				closeCurrent();
			}
			break;
		}
	}

	public final void onResult(DataSource message) {
		currentRecord.payload = message;
		app.resumeFromState(false);
		app.isStateActive(650);
		app.enqueueWithView(651, this);
	}

	public final void handleItemChange(DataSource result) {
		// When no result was requested through requestAccess, view 650 is only queued.
		if (awaitingResult) {
			awaitingResult = false;
			currentRecord = new SaveRecord();

			currentRecord.payload = result;

			// Types 13 and 15 supply a title and footer; any other type keeps only the payload.
			if (result.type == 13) {
				ImageTarget card = (ImageTarget) result;
				currentRecord.title = card.title;
				currentRecord.footer = card.footer;
			} else if (result.type == 12 || result.type == 11) {
				app.showDialog(this, Strings.get(127));
				app.resolveAddress(result.name, result.address, this);
				return;
			} else if (result.type == 15) {
				DataSet card = (DataSet) result;
				currentRecord.title = card.title;
				currentRecord.footer = card.footer;
			}
			app.isStateActive(650);
			app.enqueueWithView(651, this);
		} else {
			app.isStateQueued(650);
		}
	}

	public final void cancelPending() {

	}

	private void closeCurrent() {
		// The record is removed before currentId is cleared, because removal uses it.
		AuditManager.removeRecord(currentId);
		currentId = -1;
		app.isStateQueued(returnScreen);
	}

	public final void onMessage(PersistentRecord message) {
		// Type 16 is a session reply: mode 1 removes the record, flag 1 re-indexes it and queues
		// the return screen, and otherwise each returned record is indexed with its id as its
		// timestamp.
		if (message.getTypeId() == 16) {
			if (((SessionRequest) message).mode == 1) {
				closeCurrent();
			} else if (((SessionRequest) message).flag == 1) {

				refresh(true);
			} else if (((SessionRequest) message).count >= 1) {
				byte count = ((SessionRequest) message).count;

				for (int i = 0; i < count; i++) {

					currentRecord = ((SessionRequest) message).records[i];
					currentRecord.timestamp = ((SessionRequest) message).ids[i];

					refresh(false);
				}
				app.isStateQueued(returnScreen);
			}
		} else if (message.getTypeId() == 15) {
			// first is the offset in keys where block i begins; counts of 3 and 2 put block 0 at
			// keys 0..2 and block 1 at 3..4.
			int count = ((SyncPayload) message).types.length;
			int first = 0;

			for (int i = 0; i < count; i++) {
				int size = ((SyncPayload) message).counts[i];
				// Only type 1 entries are loaded, each from its own keys.
				if (((SyncPayload) message).types[i] == 1) {
					AuditManager.currentSet = ((SyncPayload) message).values[i];

					for (int j = 0; j < size; j++) {
						AuditManager.addRecord(((SyncPayload) message).keys[first + j]);
					}
					// records may be null, which counts as zero records; null entries inside it
					// are skipped.
					int recordCount = ((SyncPayload) message).records != null ? ((SyncPayload) message).records.length
							: 0;

					for (int j = 0; j < recordCount; j++) {
						currentRecord = ((SyncPayload) message).records[j];

						if (currentRecord != null) {
							refresh(false);
						}
					}
				}
				// Advanced for every block, loaded or not, so later blocks keep their offsets.
				first += size;
			}
		}

		// A dirty session queues the return screen after either message type.
		if (session != null && ((Session) session).dirty) {
			app.isStateQueued(returnScreen);
		}
	}

	public final void refresh(boolean rebuild) {
		// currentId follows the record's current position in the store.
		currentId = AuditManager.indexOf(currentRecord);
		if (rebuild) {
			app.isStateQueued(returnScreen);
		}
	}

	public final void goBack() {
		app.popQueue();
	}

	public final int getKind() {
		return 4;
	}

	public final String getTitle() {
		return Strings.get(231);
	}

	public final int getStatus() {
		// Without a parent, the status is 4.
		if (parent == null) {
			return 4;
		} else {
			return parent.getStatus();
		}
	}

	public final String getDescription() {
		return null;
	}

	public final int getMode() {
		return 0;
	}

	public final void apply(DataSource place) {
		handleItemChange(place);
	}

	// As a planning step it shows the saved places to choose from.
	public final void run() {
		app.enqueueAction(650);
	}

}
