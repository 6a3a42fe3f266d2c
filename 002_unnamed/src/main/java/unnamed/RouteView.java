package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * View 610, the POI and text search: the query, the places found and the one under the cursor.
 */
public class RouteView extends BaseScreen3 {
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

	public final void reset() {
		results.removeAllElements();
		cursor = 0;
	}

	public final void search(String text) {
		query = (text == null) ? "" : text;
	}

	/**
	 * Looks the query up among the recent places.
	 */
	public final void run() {
		reset();
		DataSource[] places = AuditStore.getItemList();
		String q = query.toLowerCase();
		for (int i = 0; i < places.length; i++)
			if (places[i].getText(true).toLowerCase().indexOf(q) >= 0)
				results.addElement(places[i]);
		ready = true;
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

	public final String getTitle() {
		return query;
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
