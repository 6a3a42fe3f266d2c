package unnamed;

/**
 * A pooled item table: its slot in the pool and whether it is in use.
 */
public class Token extends ResourceTable {
	private int slot;
	private boolean active;

	public Token(ObjectPool pool, int slot, Object unused) {
		this.slot = slot;
	}

	public static void setActive(Token t, boolean on) {
		t.active = on;
	}

	public static boolean isActive(Token t) {
		return t.active;
	}

	public static int indexOf(Token t) {
		return t.slot;
	}

	public final void reset() {
		items.removeAllElements();
	}
}
