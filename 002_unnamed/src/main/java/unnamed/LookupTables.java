/*
 * Holds three empty hashtables, public for callers to fill; the screen argument is not kept.
 */
package unnamed;

import java.util.Hashtable;

final class LookupTables {

	public Hashtable primaryIndex;
	public Hashtable secondaryIndex;
	public Hashtable pending;
	
	public LookupTables(DetailScreen screen) {
		this.primaryIndex = new Hashtable();
		this.pending = new Hashtable();
		this.secondaryIndex = new Hashtable();
	}
}
