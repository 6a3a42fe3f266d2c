package unnamed;

/**
 * A tag of a page image: its kind and text.
 */
public class TagEntry {
	public byte kind;
	public String value;

	public final void reset() {
		kind = 0;
		value = null;
	}
}
