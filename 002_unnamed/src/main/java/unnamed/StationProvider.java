/*
 * Keeps regions in the order they were added, and keeps a separate list of their distinct group
 * ids. Lookups are linear scans over those lists.
 */
package unnamed;

import java.util.Vector;

/**
 * The regions, by group.
 */
public class StationProvider {
	private Vector stations = new Vector();
	private Vector groups = new Vector();

	final void add(Station s) {
		stations.addElement(s);
		// getNames relies on this list, so groups appear once each, in the order first seen.
		if (!groups.contains(s.group))
			groups.addElement(s.group);
	}

	/**
	 * Returns the first region whose name is equal to the given one, or null when none matches.
	 */
	public final Station getStation(String name) {
		for (int i = 0; i < stations.size(); i++) {
			Station s = (Station) stations.elementAt(i);
			if (s.getName().equals(name))
				return s;
		}
		return null;
	}

	public final Station[] getAllStations() {
		Station[] all = new Station[stations.size()];
		stations.copyInto(all);
		return all;
	}

	public final String[] getNames() {
		String[] names = new String[groups.size()];
		groups.copyInto(names);
		return names;
	}

	/**
	 * Returns an empty array when no region has this group.
	 */
	public final Station[] getStations(String group) {
		Vector found = new Vector();
		for (int i = 0; i < stations.size(); i++)
			if (((Station) stations.elementAt(i)).group.equals(group))
				found.addElement(stations.elementAt(i));
		Station[] list = new Station[found.size()];
		found.copyInto(list);
		return list;
	}
}
