package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * View 610, the POI and text search: the query, the places the server finds for it in the
 * chosen region and the one under the cursor.
 */
public class RouteView extends BaseScreen3 implements ApplicationHost {
	private DeferredTask task;
	private DataSource near;
	private String query = "";
	private Vector results = new Vector();
	private int cursor;
	private boolean ready = true;

	public RouteView(int id, NavController host) {
		super(id, host);
	}

	public final void show(DeferredTask t, DataSource place) {
		task = t;
		near = place;
		host.enqueueAction(id);
	}

	/**
	 * Keeps the cursor on a place found.
	 */
	public final void reset() {
		if (cursor >= results.size())
			cursor = 0;
	}

	public final void search(String text) {
		query = (text == null) ? "" : text;
	}

	/**
	 * Asks the server for the places that match the query in the chosen region.
	 */
	public final void run() {
		results.removeAllElements();
		cursor = 0;
		ready = false;
		RouteRequest request = new RouteRequest();
		String region = NavigationScreen.getSelectedName();
		Station station = (region == null) ? null : ContentManager.instance().getProvider().getStation(region);
		if (station != null) {
			request.stationCode = station.getCountry();
			request.regionCode = station.getName();
		}
		request.end = query;
		request.kind = 19;
		host.getConnector().send(request, this, 50);
	}

	public final void onRequestData(PersistentRecord request, byte code, byte[] data) {
		if (code != 4)
			return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			in.readInt();
			in.readInt();
			for (int n = in.readInt(); n > 0; n--) {
				byte type = in.readByte();
				DataSource place = (type == 13) ? new ImageTarget() : (type == 15) ? (DataSource) new DataSet() : new LocationItem(type);
				place.readFrom(in, false, 1);
				results.addElement(place);
			}
		} catch (IOException e) {
		}
	}

	public final void onRequestError(PersistentRecord request, byte code, String message) {
		host.showMessage(null, KeyHandler.keyLabel(code, message), 4);
	}

	public final void onRequestDone(PersistentRecord request) {
		ready = true;
		Action screen = host.getAction(id, this);
		if (screen instanceof SearchScreen)
			((SearchScreen) screen).onRefresh();
	}

	public final void onIdle() {
	}

	public final boolean isReady() {
		return ready;
	}

	public final boolean hasRoutes() {
		return !results.isEmpty();
	}

	public final int getCursor() {
		return cursor;
	}

	public final Image getIcon() {
		return ImageLoader.load("/i/general/search.png", true);
	}

	/**
	 * The place under the cursor, else the query.
	 */
	public final String getTitle() {
		return (cursor < results.size()) ? ((DataSource) results.elementAt(cursor)).getText(true) : query;
	}

	public final Image getLabel(int i) {
		return (i >= 0 && i < results.size()) ? ((DataSource) results.elementAt(i)).getImage(false) : null;
	}

	public static String describe(int i) {
		return String.valueOf(i + 1);
	}

	public final void refresh() {
		GameCanvas.repaintScreen();
	}

	/**
	 * Hands the place under the cursor to the task that asked for it.
	 */
	public final void apply() {
		if (task != null && cursor < results.size())
			task.apply((DataSource) results.elementAt(cursor));
	}

	public final void commit() {
		if (cursor < results.size())
			AuditStore.record((DataSource) results.elementAt(cursor));
	}
}
