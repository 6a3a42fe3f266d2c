package unnamed;

import java.util.Vector;

/**
 * The items read from the route data for one place.
 */
public class ResourceTable {
	public Vector items = new Vector();

	public final ResourceItem get(int i) {
		return (i >= 0 && i < items.size()) ? (ResourceItem) items.elementAt(i) : null;
	}
}
