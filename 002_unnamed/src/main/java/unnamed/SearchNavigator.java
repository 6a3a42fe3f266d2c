package unnamed;

/**
 * Chooses the kind of a search: each open moves to the next kind and shows it on the screen.
 */
public class SearchNavigator {
	public static final int KINDS = 3;
	private SearchScreen screen;
	public int kind;

	public SearchNavigator(SearchScreen screen, Object unused) {
		this.screen = screen;
	}

	public static void attach(SearchNavigator navigator, SearchScreen screen) {
		navigator.screen = screen;
		navigator.kind = 0;
	}

	public static void open(SearchNavigator navigator) {
		navigator.kind = (navigator.kind + 1) % KINDS;
		navigator.screen.redraw();
	}
}
