package unnamed;

/**
 * View 500: the map modes (0, 1, 3) with a cursor to choose points; a route in one of them is
 * shown on the map (MapView).
 */
public class GameController extends BaseScreen3 {
	public int mode;
	public DataSource from;
	public DataSource to;
	public int cursorX;
	public int cursorY;

	public GameController(int id, NavController host) {
		super(id, host);
	}

	public final void setRoute(int m, DataSource start, DataSource end) {
		mode = m;
		from = start;
		to = end;
		cursorX = end.lat;
		cursorY = end.lon;
		// the current position, when it is the start, is the GPS fix
		host.navigateRefresh(false);
		host.enqueueAction(id);
	}

	public final void reset(boolean clearRoute) {
		if (clearRoute)
			from = to = null;
	}

	public final void setCursor(int x, int y) {
		cursorX = x;
		cursorY = y;
	}
}
