/*
 * Keeps a station selection that every instance shares in static fields: the shown group, its rows
 * of names and icons, the first station row and the selected row. refreshSelection resolves the
 * saved station name and rebuilds the rows through loadGroup when the group changes, and
 * selectStation and setGroup change the selection from the list. Each instance also holds a stack
 * of up to four DeferredTask pages; pushPage and replacePage reset it to one root, pushChild adds
 * to it, and most methods act on the top entry. submitRoute sends a RouteRequest to the host's
 * connector, and onRequestData turns the reply into the item list and queues view 602 again.
 * confirmDeleteItem opens a pending step that runPendingAction or cancelPending closes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class NavigationScreen
extends BaseScreen3
implements ApplicationHost, Activatable, NavListener {
    /**
     * The mode field indexes this table, so mode 0 gives route mode 1 and mode 1 gives route mode
     * 2. submitRoute treats route mode 2 specially.
     */
    private static final byte[] modes = new byte[]{1, 2};
    private static Station currentStation = null;
    private static String currentGroup = null;
    private static String currentStationName = null;
    private static String startText = null;
    private static String endText = null;
    /**
     * A row index into names that counts the group rows and the separator row. It stays -1 until a
     * group is loaded.
     */
    private static int selectedIndex = -1;
    /**
     * Rows before this index are other group names and a null separator. Station i is at
     * names[firstIndex + i].
     */
    private static int firstIndex = 0;
    private static String[] names = null;
    private static Image[] images = null;
    /**
     * A value of 1 means a delete confirmation for pendingIndex is waiting for the user's answer.
     */
    private int pendingAction = 0;
    private int pendingIndex;
    /**
     * These bits are read only when the top task has kind 13: 1 for isEnabled, 4 for canShowMap, 8
     * for isSelectable, 16 for canEdit, 32 for isExpandable and 128 for isHidden.
     */
    private int flagBits;
    public int titleId;
    public String title;
    private DataSource[] items;
    private DataSource pendingItem;
    public int mode = 0;
    private RouteRequest request;
    private Context context;
    private Action pendingTask = null;
    /**
     * Index of the top task in stack, from 0 to 3.
     */
    private int depth;
    private DeferredTask[] stack = new DeferredTask[4];
    private boolean busy = false;
    public boolean refreshed;
    public boolean loading = false;

    public static final void refreshSelection(boolean forceSave) {
        String group = null;
        Station station = null;
        // The name comes from the saved name first, then from setting 15, then from "GB--".
        String name = AuditStore.loadSelectedName();
        if (name == null) {
            name = AppSettings.isSet((short)15) ? AppSettings.getSetting((short)15) : "GB--";
        }
        StationProvider stationProvider = ContentManager.instance().getProvider();
        if (stationProvider != null) {
            station = stationProvider.getStation(name);
        }
        // When the provider lacks the name, the method tries "GB--" and then the first of all
        // stations, and it forces a save.
        if (station == null && stationProvider != null) {
            forceSave = true;
            name = "GB--";
            Station[] stations;
            if ((station = stationProvider.getStation("GB--")) == null && (stations = stationProvider.getAllStations()) != null) {
                name = stations[0].getName();
                station = stationProvider.getStation(name);
            }
        }
        // With no provider or no station, the shared state stays unchanged.
        if (station == null) {
            return;
        }
        // When the group is already loaded, only the selected row and station change, found by
        // label among the station rows. If no row matches, selectedIndex keeps its old value. A
        // new or null group rebuilds every row through loadGroup.
        if ((group = station.getId()) != null && currentGroup != null && currentGroup.equals(group)) {
            int row;
            if (!name.equals(currentStationName)) {
                station = stationProvider.getStation(name);
                String label = station.getLabel();
                row = firstIndex;
                while (row < names.length) {
                    if (label.equals(names[row])) {
                        selectedIndex = row;
                        break;
                    }
                    ++row;
                }
                currentStationName = name;
                currentStation = station;
            }
        } else {
            currentStationName = name;
            NavigationScreen.loadGroup(group);
        }
        // forceSave comes from the caller or from a fallback above, so a substituted station is
        // written back and found directly next time.
        if (forceSave) {
            AuditStore.saveName(currentStationName);
        }
    }

    public static final void handleItemChange(DataSource dataSource) {
        // The selection is refreshed only when AuditStore reports that the item changed, and it is
        // never force-saved from here.
        if (AuditStore.applyItem(dataSource)) {
            NavigationScreen.refreshSelection(false);
        }
    }

    /**
     * Row layout example: with groups {A, B, C}, B shown and 4 stations, rowCount is 4 + 3 = 7.
     * Rows 0 and 1 are A and C, row 2 is the null separator, rows 3 to 6 are stations, and
     * firstIndex is 3. With a single group there are no extra rows, so firstIndex is 0.
     */
    private static final void loadGroup(String group) {
        String[] groups;
        StationProvider stationProvider = ContentManager.instance().getProvider();
        groups = stationProvider.getNames();
        String selectedName = currentStationName;
        String shownGroup = group == null ? groups[0] : group;
        Station[] stations = stationProvider.getStations(shownGroup);
        // Returning here leaves every shared field as it was, because they are all assigned
        // together at the end.
        if (stations == null) {
            return;
        }
        int rowCount = stations.length;
        if (groups.length > 1) {
            rowCount += groups.length;
        }
        String[] rowNames = new String[rowCount];
        Image[] rowImages = new Image[rowCount];
        int firstRow = 0;
        int row = 0;
        if (groups.length > 1) {
            // other region names come first, followed by a separator entry
            for (int i = 0; i < groups.length; ++i) {
                if (groups[i].equals(shownGroup)) continue;
                rowNames[row] = groups[i];
                rowImages[row] = null;
                ++row;
            }
            rowNames[row] = null;
            rowImages[row] = null;
            firstRow = ++row;
        }
        // By default the first station, on the first station row, becomes the selection.
        Station station = stations[0];
        int selectedRow = row;
        int i = 0;
        do {
            if (i >= stations.length) break;
            rowNames[row] = stations[i].getLabel();
            rowImages[row] = stations[i].getIcon(false);
            ++row;
            ++i;
        } while (true);
        // The previous selection survives only if its station reports this group as its id and its
        // label is among the station rows. Otherwise currentStationName becomes the first station's name.
        if (selectedName != null && shownGroup != null) {
            Station previous;
            String previousName = selectedName;
            selectedName = null;
            if ((previous = stationProvider.getStation(previousName)) != null && shownGroup.equals(previous.getId())) {
                String previousLabel = previous.getLabel();
                int candidate = firstRow;
                while (candidate < rowNames.length) {
                    String rowName = rowNames[candidate];
                    if (rowName != null && previousLabel.equals(rowName)) {
                        station = previous;
                        selectedRow = candidate;
                        break;
                    }
                    ++candidate;
                }
            }
        }
        if (selectedName == null && station != null) {
            selectedName = station.getName();
        }
        // The shared fields are assigned together so that readers never mix rows from one group
        // with indexes from another.
        firstIndex = firstRow;
        selectedIndex = selectedRow;
        currentGroup = shownGroup;
        currentStationName = selectedName;
        names = rowNames;
        images = rowImages;
        currentStation = station;
    }

    public NavigationScreen(NavController gameMidletHost) {
        super(601, gameMidletHost);
        this.context = gameMidletHost.navigationController;
        String[] labels = new String[2];
        Image[] icons = new Image[2];
        labels[0] = Strings.get(225);
        labels[1] = Strings.get(226);
        icons[0] = ImageLoader.load("/i/general/house.png");
        icons[1] = ImageLoader.load("/i/general/intersection.png");
        this.mode = 0;
        this.stack = new DeferredTask[4];
        this.busy = false;
        this.loading = false;
        // 127 sets the bits 1 to 64, so every kind-13 check passes except isHidden, which needs
        // 128.
        this.flagBits = 127;
    }

    public final void onShow() {
        super.onShow();
        AuditStore.loadSelectedName();
    }

    /**
     * Resets the stack to one root task and clears the route labels. The page opens later, when
     * the host runs the queued action 600. That action is kept for pushChild to reuse.
     */
    public final void pushPage(DeferredTask deferredTask) {
        this.busy = false;
        NavigationScreen.startText = "";
        NavigationScreen.endText = "";
        this.depth = 0;
        this.stack[0] = deferredTask;
        this.pendingTask = this.host.getAction(600, this);
        this.host.enqueue(this.pendingTask);
    }

    public final void replacePage(DeferredTask deferredTask) {
        this.busy = false;
        NavigationScreen.startText = "";
        NavigationScreen.endText = "";
        this.depth = 0;
        this.stack[0] = deferredTask;
        // Unlike pushPage, this shows the root task at once.
        this.showTop();
    }

    /**
     * At depth 3 the stack is full: the task is dropped and the depth comes back unchanged. From
     * depth 0 a push returns 1.
     */
    public final int pushChild(DeferredTask deferredTask) {
        if (this.depth < 3) {
            ++this.depth;
            this.stack[this.depth] = deferredTask;
            if (this.pendingTask == null) {
                this.pendingTask = this.host.getAction(600, this);
            }
            this.host.enqueue(this.pendingTask);
        }
        return this.depth;
    }

    public final boolean canPush() {
        return this.depth < 3;
    }

    /**
     * Clears the top slot and lowers depth without checking the depth, so it is called only after
     * a child was pushed.
     */
    public final void pop() {
        this.stack[this.depth] = null;
        --this.depth;
    }

    public final void refreshTop() {
        this.stack[this.depth].run();
    }

    public final DataSource[] getItems() {
        // An empty array is reported as null, so callers test for one case only.
        return this.items != null && this.items.length > 0 ? this.items : null;
    }

    public final String getActionLabel() {
        String label = null;
        int kind = 0;
        int alternative = 0;
        if (this.stack[this.depth] != null) {
            kind = this.stack[this.depth].getKind();
            // Kinds 6, 7 and 13 use the other label pair: 482 and 306 instead of 455 and 305.
            if (kind == 6 || kind == 7 || kind == 13) {
                alternative = 1;
            }
        }
        int labelId = alternative != 0 ? 482 : 455;
        boolean accepted = this.host.navigateForward(false);
        DataSource dataSource = this.context.selected;
        int topKind;
        // The locator label appears when the feature flag is on, the locator is available, the top
        // kind is 13 or 6, and no accepted selection exists. These are the same conditions under
        // which confirmTop uses the current position.
        if (Flags.enabled && this.host.navigationController.locator.isAvailable() && this.stack[this.depth] != null && ((topKind = this.stack[this.depth].getKind()) == 13 || topKind == 6) && (dataSource == null || !accepted)) {
            labelId = alternative != 0 ? 306 : 305;
        }
        if (labelId > -1) {
            label = Strings.get(labelId);
        }
        return label;
    }

    public final String getTopTitle() {
        return this.stack[this.depth].getTitle();
    }

    public final String getTopDescription() {
        String description = null;
        if (this.stack[this.depth] != null) {
            description = this.stack[this.depth].getDescription();
        }
        return description;
    }

    /**
     * These getters hand out the shared fields themselves, so callers see the rows that loadGroup
     * built last.
     */
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static String[] getNames() {
        return names;
    }

    public static Image[] getImages() {
        return images;
    }

    public static String[] getStationNames(boolean recent) {
        String[] stationNames;
        stationNames = recent ? AuditStore.getRecentNames() : AuditStore.getAllNames();
        return stationNames;
    }

    public static boolean setGroup(String group) {
        boolean reloaded = false;
        // A reload happens only when both groups are known and differ. Before any group is loaded,
        // this does nothing.
        if (group != null && currentGroup != null && !group.equals(currentGroup)) {
            NavigationScreen.loadGroup(group);
            reloaded = true;
        }
        return reloaded;
    }

    public static void selectStation(String label) {
        if (names == null) {
            return;
        }
        int found = -1;
        int row = firstIndex;
        // Only station rows are searched, so the null separator before firstIndex is never
        // compared.
        while (row < names.length) {
            if (names[row].equals(label)) {
                found = row;
                break;
            }
            ++row;
        }
        // Also rejects found == -1 when no label matched.
        if (found < firstIndex || found >= names.length) {
            return;
        }
        StationProvider stationProvider = ContentManager.instance().getProvider();
        Station[] stations = stationProvider.getStations(currentGroup);
        selectedIndex = found;
        // Maps a row back to a station. With firstIndex 3 and row 5, this gives stations[2].
        currentStation = stations[found - firstIndex];
        AuditStore.saveName(currentStationName = currentStation.getName());
    }

    public final void submitRoute(String start, String end, String waypoint1, String waypoint2, String waypoint3) {
        this.busy = false;
        String errorMsg = null;
        // Without a station the error is text 95. When both start and waypoint3 are blank after
        // trimming, it is 97. Either error is shown for 3000 ms and nothing is sent.
        if (currentStation == null) {
            errorMsg = Strings.get(95);
        } else if ((start == null || start.trim().length() == 0) && (waypoint3 == null || waypoint3.trim().length() == 0)) {
            errorMsg = Strings.get(97);
        }
        if (errorMsg == null) {
            this.title = Strings.get(156);
            this.titleId = 223;
            this.items = null;
            this.request = new RouteRequest();
            // In this mode fixed codes replace the selected station's country and name.
            if (AppSettings.israelMode) {
                this.request.stationCode = "ms5_israel";
                this.request.regionCode = "IL--";
            } else {
                this.request.stationCode = currentStation.getCountry();
                this.request.regionCode = currentStation.getName();
            }
            this.request.startLabel = NavigationScreen.startText == null ? "" : NavigationScreen.startText;
            this.request.endLabel = NavigationScreen.endText == null ? "" : NavigationScreen.endText;
            // The labels go with this request only.
            NavigationScreen.startText = "";
            NavigationScreen.endText = "";
            this.request.start = start == null ? "" : start;
            this.request.end = end == null ? "" : end;
            this.request.via1 = waypoint1 == null ? "" : waypoint1;
            this.request.via2 = waypoint2 == null ? "" : waypoint2;
            this.request.via3 = waypoint3 == null ? "" : waypoint3;
            this.request.ordered = false;
            // In route mode 2 with an empty via2, the end moves into via2 and end becomes empty.
            // For example, end "X" and via2 "" become via2 "X" and end "".
            if (NavigationScreen.modes[this.mode] == 2 && this.request.via2.length() == 0) {
                String swap = this.request.via2;
                this.request.via2 = this.request.end;
                this.request.end = swap;
            }
            this.host.setTitle(this, Strings.get(126));
            this.request.type = 0;
            this.request.kind = 19;
            // This screen is the listener, so the reply arrives in onRequestData or
            // onRequestError.
            this.host.getConnector().send(this.request, this, 50);
            // Start and end are stored as passed, not as the defaulted empty strings.
            AuditStore.saveStart(start);
            AuditStore.saveEnd(end);
            return;
        }
        this.host.showMessageTimed("", errorMsg, 4, 3000);
    }

    public final void activateItem(int index) {
        // An index that is negative, past the end, or used with no list is ignored.
        if (index < 0 || this.items == null || index >= this.items.length) {
            return;
        }
        DataSource dataSource = this.items[index];
        NavigationScreen.handleItemChange(dataSource);
        DeferredTask deferredTask = this.stack[this.depth];
        // Tasks in mode 1 open a detail view. Picking the item that is already selected goes on
        // only when navigateForward(true) agrees. Tasks in other modes take the item directly.
        if (deferredTask.getMode() == 1) {
            if (dataSource == this.context.selected && !this.host.navigateForward(true)) {
                return;
            }
            this.host.showDetail(dataSource, deferredTask);
        } else {
            deferredTask.apply(dataSource);
        }
    }

    public final void openItemInfo(int index) {
        if (index < 0 || this.items == null || index >= this.items.length) {
            return;
        }
        DataSource dataSource = this.items[index];
        NavigationScreen.handleItemChange(dataSource);
        String description = "";
        // Only types 13 and 15 supply a description; other types send an empty one.
        if (dataSource.type == 13 || dataSource.type == 15) {
            description = dataSource.describe(false);
        }
        this.host.sendRequest(description, null, dataSource);
    }

    public final void navigateToItem(int index) {
        if (index < 0 || this.items == null || index >= this.items.length) {
            return;
        }
        DataSource dataSource = this.items[index];
        this.host.showDetail(dataSource, this.stack[this.depth]);
    }

    public final void selectStartPoint() {
        this.pendingItem = null;
        this.busy = false;
        DeferredTask deferredTask = this.stack[this.depth];
        // Kind 2 pre-picks the primary item unless it is already the selection. Kind 3 pre-picks
        // the secondary item when its type is not -1. View 601 is queued either way.
        if (deferredTask.getKind() == 2) {
            if (this.context.primary != this.context.selected) {
                this.pendingItem = this.context.primary;
            }
        } else if (deferredTask.getKind() == 3 && this.context.secondary.type != -1) {
            this.pendingItem = this.context.secondary;
        }
        if (this.pendingItem != null) {
            NavigationScreen.handleItemChange(this.pendingItem);
        }
        this.host.enqueueWithView(601, this);
    }

    public final void showItemDetails(int index) {
        if (index < 0 || this.items == null || index >= this.items.length) {
            return;
        }
        DataSource dataSource = this.items[index];
        NavigationScreen.handleItemChange(dataSource);
        String name = "";
        String detail = "";
        String address = "";
        // detail stays empty, and name and address come only from kinds 13 and 15.
        if (dataSource.type == 13) {
            name = ((ImageTarget)dataSource).name;
            address = ((ImageTarget)dataSource).address;
        } else if (dataSource.type == 15) {
            name = ((DataSet)dataSource).name;
            address = ((DataSet)dataSource).address;
        }
        ((LocationController)this.host.getView(650)).queueRequest(dataSource, 602, name, address, detail);
    }

    public final void showTop() {
        this.host.showSettingsPanel(this.stack[this.depth]);
    }

    public final void notifyTop() {
        this.host.showPanel(this.stack[this.depth]);
    }

    public final void confirmTop() {
        DeferredTask deferredTask = this.stack[this.depth];
        boolean failed = false;
        // The steps run in order: a mode-1 task opens the detail view; an accepted selection is
        // applied; with the locator, kinds 13 and 6 take the current position; anything else shows
        // the load error.
        boolean accepted = this.host.navigateForward(false);
        DataSource dataSource = this.context.selected;
        if (deferredTask.getMode() == 1) {
            this.host.showDetail(dataSource, deferredTask);
        } else if (dataSource != null && accepted) {
            deferredTask.apply(dataSource);
        } else if (Flags.enabled && this.host.navigationController.locator.isAvailable()) {
            if (this.stack[this.depth] != null) {
                int kind = this.stack[this.depth].getKind();
                if (kind == 13 || kind == 6) {
                    // use the current position from the locator as the target
                    dataSource = new LocationItem((byte)16);
                    SyncData syncData = new SyncData();
                    syncData.load(this.host.navigationController.locator);
                    // The reader's y goes to lon and its x goes to lat.
                    dataSource.lon = syncData.y;
                    dataSource.lat = syncData.x;
                    deferredTask.apply(dataSource);
                } else {
                    failed = true;
                }
            } else {
                failed = true;
            }
        } else {
            failed = true;
        }
        if (failed) {
            this.host.showLoadError();
        }
    }

    public final void updateTop() {
        DeferredTask deferredTask = this.stack[this.depth];
        this.host.openDeferred(deferredTask);
    }

    public final void openItem(int index) {
        if (index < 0 || this.items == null || index >= this.items.length) {
            return;
        }
        DataSource dataSource = this.items[index];
        NavigationScreen.handleItemChange(dataSource);
        this.host.openItem(dataSource, 601);
    }

    public final void confirmDeleteItem(int index) {
        // The index is kept until the user answers the link. runPendingAction then acts on it, and
        // cancelPending drops it.
        String message = Strings.format(59, "<LOCATION>", this.items[index].toString());
        this.pendingAction = 1;
        this.pendingIndex = index;
        this.host.showLink(message, this);
    }

    public final void loadItems() {
        this.title = Strings.get(152);
        this.titleId = 222;
        this.items = AuditStore.getItemList();
        // While loading is true, onItemLoaded reloads the list from AuditStore.
        this.loading = true;
        this.host.enqueueWithView(602, this);
    }

    public final void onRequestError(PersistentRecord persistentRecord, byte code, String message) {
        // KeyHandler gets the first chance. Only when it does not handle the code does the screen
        // resume and show the message.
        if (!KeyHandler.handleAction(code, persistentRecord, this)) {
            this.host.resumeFromState(false);
            String text = KeyHandler.keyLabel(code, message);
            this.host.showMessage(null, text, 4);
        }
    }

    public final void onRequestData(PersistentRecord persistentRecord, byte code, byte[] data) {
        switch (code) {
            case 4: {
                // The reply holds two ints that are skipped, an entry count, and then the entries.
                // Each entry starts with a kind byte: 13 reads an ImageTarget, 15 a DataSet, and
                // any other kind a LocationItem of that kind.
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                try {
                    dataInputStream.readInt();
                    dataInputStream.readInt();
                    int count = dataInputStream.readInt();
                    // every entry takes at least one byte of the reply
                    int available = dataInputStream.available();
                    // For example, a count of 50 with 30 bytes left is capped to 30.
                    if (count > available) {
                        count = available;
                    }
                    // If reading fails partway, the list is cut to the entries read.
                    this.items = new DataSource[count];
                    int read = 0;
                    do {
                        if (read >= count) break;
                        byte kind = dataInputStream.readByte();
                        DataSource dataSource;
                        if (kind == 13) {
                            dataSource = new ImageTarget();
                        } else if (kind == 15) {
                            dataSource = new DataSet();
                        } else {
                            dataSource = new LocationItem(kind);
                        }
                        dataSource.readFrom(dataInputStream, false, 1);
                        this.items[read] = dataSource;
                        ++read;
                    } while (true);
                }
                catch (Exception exception) {
                    // a truncated reply keeps the items read so far, without the slots left empty
                    int read = 0;
                    while (this.items != null && read < this.items.length && this.items[read] != null) {
                        ++read;
                    }
                    if (this.items != null && read < this.items.length) {
                        DataSource[] readItems = new DataSource[read];
                        System.arraycopy(this.items, 0, readItems, 0, read);
                        this.items = readItems;
                    }
                }
                // After a full or a cut-short read alike, the host resumes, loading ends and view
                // 602 is queued again.
                this.host.resumeFromState(false);
                this.loading = false;
                this.host.enqueueWithView(602, this);
                break;
            }
        }
    }

    public final void onRequestDone(PersistentRecord persistentRecord) {
    }

    public final void onIdle() {
    }

    public final void onShown(boolean cancelled) {
        // Sends the current request again, whatever the cancelled flag says.
        this.host.getConnector().send(this.request, this, 50);
        this.host.resumeFromState(true);
    }

    public final void setFlags(int flags) {
        this.flagBits = flags;
    }

    public final boolean isHidden() {
        boolean result = false;
        // Only kind 13 can be hidden; with the starting flags 127 it is not.
        if (this.stack[this.depth].getKind() == 13) {
            result = (this.flagBits & 128) != 0;
        }
        return result;
    }

    public final boolean canEdit() {
        int kind = this.stack[this.depth].getKind();
        boolean result = true;
        if (kind == 13) {
            result = (this.flagBits & 16) != 0;
        } else if (kind == 4) {
            // Kind 4 is never editable. Other kinds besides 13 always are.
            result = false;
        }
        return result;
    }

    public final boolean isRemovable() {
        int kind = this.stack[this.depth].getKind();
        boolean result = true;
        // The same three kinds that switch getActionLabel to its other label pair.
        if (kind == 6 || kind == 7 || kind == 13) {
            result = false;
        }
        return result;
    }

    public final boolean canShowMap() {
        boolean result = true;
        GpsReader gpsReader = this.host.navigationController.gpsReader;
        // needs either a GPS fix or an available locator
        if ((gpsReader == null || gpsReader.getFixCount() == 0) && (!Flags.enabled || !this.host.navigationController.locator.isAvailable())) {
            result = false;
        }
        // After the position check, kind 13 needs bit 4. Kinds 3, 7, 1 and 12 never get the map.
        if (result) {
            int kind = this.stack[this.depth].getKind();
            if (kind == 13) {
                result = (this.flagBits & 4) != 0;
            } else {
                result = kind != 3 && kind != 7 && kind != 1 && kind != 12;
            }
        }
        return result;
    }

    public final boolean isEnabled() {
        boolean result = true;
        if (this.stack[this.depth].getKind() == 13) {
            result = (this.flagBits & 1) != 0;
        }
        return result;
    }

    public final boolean isSelectable() {
        boolean result = true;
        if (this.stack[this.depth].getKind() == 13) {
            result = (this.flagBits & 8) != 0;
        }
        return result;
    }

    public final boolean isExpandable() {
        boolean result = true;
        if (this.stack[this.depth].getKind() == 13) {
            result = (this.flagBits & 32) != 0;
        } else if (this.stack[this.depth].getKind() == 1) {
            result = false;
        }
        return result;
    }

    public static String getSelectedName() {
        return currentStationName;
    }

    public final void onItemLoaded(DataSource dataSource) {
        if (dataSource != null) {
            NavigationScreen.handleItemChange(dataSource);
        }
        // The list is reloaded and refreshed is set only while loading is true.
        if (this.loading) {
            this.refreshed = true;
            this.items = AuditStore.getItemList();
        }
    }

    public final void runPendingAction() {
        if (1 == this.pendingAction) {
            this.pendingAction = 0;
            // Passes the stored index to AuditStore and clears its selection before reloading the
            // list. hasPendingItem(1) runs on this path and on cancelPending alike.
            AuditStore.setIndex(this.pendingIndex);
            AuditStore.clearSelection();
            this.onItemLoaded(null);
            this.host.hasPendingItem(1);
        }
    }

    public final void cancelPending() {
        if (1 == this.pendingAction) {
            this.pendingAction = 0;
            this.host.hasPendingItem(1);
        }
    }
}
