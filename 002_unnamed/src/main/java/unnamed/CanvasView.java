/*
 * Keeps what the map view of the route shows, each value set from outside by its own setter. init
 * supplies the viewport that update repaints; until init is called, update only copies the step.
 */
package unnamed;

/**
 * The route drawn on the map: display settings, the destination and the command shown.
 */
public class CanvasView {
	private boolean overview;
	private int mode;
	private int scale;
	private int style;
	private boolean muted;
	private Timeout data;
	private GameCanvas viewport;
	private NavigationThread listener;
	private String command;
	private DataSource target;
	private int destLat;
	private int destLon;
	private String destImage;
	private RouteStep step = new RouteStep();

	public CanvasView(boolean overview) {
		this.overview = overview;
	}

	public final void init(Timeout d, GameCanvas v) {
		data = d;
		viewport = v;
	}

	public final void setMode(int m) {
		mode = m;
	}

	public final void setScale(int s) {
		scale = s;
	}

	public final void setStyle(int s) {
		style = s;
	}

	public final void setListener(NavigationThread l) {
		listener = l;
	}

	public final void setMuted(boolean on) {
		muted = on;
	}

	public final void set(DataSource t) {
		target = t;
	}

	public final void setDestination(int lat, int lon, int markerStyle, String image) {
		destLat = lat;
		destLon = lon;
		destImage = image;
	}

	public final void showCommand(String c) {
		command = c;
	}

	public final void clear() {
		command = null;
	}

	public final void update(RouteStep s, boolean force, boolean redraw) {
		// Copies the fields instead of keeping s, so later changes to the caller's step do not
		// change what is drawn.
		step.copyFrom(s);
		if (redraw && viewport != null)
			viewport.repaint();
	}
}
