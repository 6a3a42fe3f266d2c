/*
 * Keeps two lists in memory: recent places, newest first and capped at ten, and recent names
 * together with a selected name. Only the names and the selected name are stored, in record 1 of
 * the "recent" entry. init reads them back, and flush writes them once saveName has marked them
 * changed. A chooser sets index through setIndex, and applyItem then copies the place at that
 * index into the caller's object.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The recently used places and route end names, kept in the "recent" store.
 */
public final class AuditStore {
	private static final int MAX_RECENT = 10;
	private static RecordStore store;
	private static Vector places = new Vector();
	private static Vector names = new Vector();
	private static String selectedName;
	private static String startName;
	private static String endName;
	/**
	 * -1 means no recent place is chosen, and applyItem returns false in that case.
	 */
	private static int index = -1;
	private static boolean dirty;

	public static void init(RecordStore s) {
		store = s;
		names.removeAllElements();
		RecordEntry entry = s.openEntry("recent", false);
		if (entry == null)
			return;
		// Record layout: a short count, that many UTF names, then the selected name. A read error
		// is dropped, which keeps the names read before it.
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(entry.read(1)));
			for (int n = in.readShort(); n > 0; n--)
				names.addElement(in.readUTF());
			selectedName = in.readUTF();
		} catch (Exception e) {
		}
		entry.close();
	}

	public static boolean flush() {
		if (!dirty || store == null)
			return false;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(names.size());
			for (int i = 0; i < names.size(); i++)
				out.writeUTF((String) names.elementAt(i));
			// A null selected name is written as an empty string, because writeUTF needs one.
			out.writeUTF(selectedName == null ? "" : selectedName);
			byte[] data = bytes.toByteArray();
			RecordEntry entry = store.openEntry("recent", true);
			// An empty entry has no record 1 yet, so the first save appends it and later saves
			// overwrite it.
			if (entry.size() == 0)
				entry.write(data, 0, data.length);
			else
				entry.write(1, data, 0, data.length);
			entry.close();
		} catch (Exception e) {
			return false;
		}
		dirty = false;
		return true;
	}

	/**
	 * Puts the place first among the recent ones.
	 */
	public static void record(DataSource place) {
		if (place == null)
			return;
		// The loop walks backwards so that removeElementAt does not skip the element that slides
		// down. Every earlier copy that matches through sameAs is removed.
		for (int i = places.size() - 1; i >= 0; i--)
			if (((DataSource) places.elementAt(i)).sameAs(place))
				places.removeElementAt(i);
		places.insertElementAt(place, 0);
		// The insert put the new place first, so trimming to MAX_RECENT drops the oldest.
		if (places.size() > MAX_RECENT)
			places.setSize(MAX_RECENT);
	}

	/**
	 * Applies the chosen recent place; false when none is chosen.
	 */
	public static boolean applyItem(DataSource place) {
		if (index < 0 || index >= places.size())
			return false;
		DataSource chosen = (DataSource) places.elementAt(index);
		place.type = chosen.type;
		place.lat = chosen.lat;
		place.lon = chosen.lon;
		place.name = chosen.name;
		place.address = chosen.address;
		return true;
	}

	public static DataSource[] getItemList() {
		DataSource[] list = new DataSource[places.size()];
		places.copyInto(list);
		return list;
	}

	public static String[] getRecentNames() {
		// Gives at most the first five names, newest first.
		int n = Math.min(names.size(), 5);
		String[] list = new String[n];
		for (int i = 0; i < n; i++)
			list[i] = (String) names.elementAt(i);
		return list;
	}

	public static String[] getAllNames() {
		String[] list = new String[names.size()];
		names.copyInto(list);
		return list;
	}

	public static String loadSelectedName() {
		return selectedName;
	}

	public static void saveName(String name) {
		selectedName = name;
		if (name != null) {
			// Removing the name before inserting it keeps each name only once. Saving "a", then
			// "b", then "a" gives [a, b].
			names.removeElement(name);
			names.insertElementAt(name, 0);
		}
		dirty = true;
	}

	public static void saveStart(String name) {
		startName = name;
	}

	public static void saveEnd(String name) {
		endName = name;
	}

	public static void setIndex(int i) {
		index = i;
	}

	public static void clearSelection() {
		index = -1;
	}
}
