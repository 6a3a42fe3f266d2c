/*
 * Keeps an unread count per contact id in a Hashtable; an absent id reads as zero, so reset only
 * needs to remove the entry.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The number of unread messages of each contact.
 */
public final class UnreadCounter {
	private Hashtable counts = new Hashtable();

	public void increment(String id) {
		counts.put(id, new Integer(get(id) + 1));
	}

	public int get(String id) {
		Integer count = (Integer) counts.get(id);
		return count == null ? 0 : count.intValue();
	}

	public void reset(String id) {
		counts.remove(id);
	}
}
