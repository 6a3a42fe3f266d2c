package unnamed;

/**
 * The labels of a place on the route: the street item, and the extra part after it.
 */
public final class StepLabels {
	public static ResourceItem find(ResourceTable t) {
		for (int i = 0; i < t.items.size(); i++)
			if (t.get(i).kind == 1)
				return t.get(i);
		return t.get(0);
	}

	public static boolean isExtended(ResourceTable t) {
		return t.items.size() > 2;
	}

	public static String build(ResourceItem main, ResourceItem extra, String separator) {
		String s = (main == null) ? null : main.getText();
		if (extra != null && extra.getText() != null)
			s = (s == null) ? extra.getText() : s + ((separator == null) ? " " : separator) + extra.getText();
		return s;
	}

	/**
	 * The offset of the cursor's segment in the route data, or -1.
	 */
	public static int index(Timeout data, TileCursor cursor) {
		return data.indexOf(cursor.segmentId);
	}
}
