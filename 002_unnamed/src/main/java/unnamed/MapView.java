package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map of view 500 in the map modes of GameController: the start and the destination as
 * markers with the straight line between them, and the GPS position. Mode 1 shows both places,
 * mode 0 centres on the destination and mode 3 follows the position; the left and right keys
 * change the mode, select asks for a detour from the point in the middle of the map while a
 * route is followed, the right soft key and clear leave.
 */
public final class MapView extends MapScreen {
	MapMarker start = new MapMarker(this, 3);
	MapMarker end = new MapMarker(this, 2);
	MapMarker here = new MapMarker(this, 1);

	public MapView(int id, BaseScreen3 guide) {
		super(id, guide);
	}

	public final void onStart() {
		midletHost = app;
		model = (GameController) app.getView(500);
	}

	protected final void updateMenuItems() {
	}

	protected final void onUpdate(int flags) {
	}

	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, viewHeight);
		if (model.from == null || model.to == null)
			return;
		// metres per pixel: both places fit in mode 1, a fixed 10 m otherwise
		int dLat = Math.abs(model.to.lat - model.from.lat), dLon = Math.abs(model.to.lon - model.from.lon);
		int scale = (model.mode == 1) ? Math.max(1, Math.max(dLat, dLon) / (width - 40)) : 90;
		int centreLat = (model.mode == 1) ? (model.from.lat + model.to.lat) / 2 : model.to.lat;
		int centreLon = (model.mode == 1) ? (model.from.lon + model.to.lon) / 2 : model.to.lon;
		if (model.mode == 3 && state.fixCount > 0) {
			centreLat = state.tracker.x;
			centreLon = state.tracker.y;
		}
		model.setCursor(centreLat, centreLon);
		place(start, model.from.lat, model.from.lon, centreLat, centreLon, scale);
		place(end, model.to.lat, model.to.lon, centreLat, centreLon, scale);
		g.setColor(lineColor);
		g.drawLine(start.posX, start.posY, end.posX, end.posY);
		start.paint(g, 0, 0, width, viewHeight);
		end.paint(g, 0, 0, width, viewHeight);
		if (state.fixCount > 0) {
			place(here, state.tracker.x, state.tracker.y, centreLat, centreLon, scale);
			here.paint(g, 0, 0, width, viewHeight);
		}
	}

	private void place(MapMarker marker, int lat, int lon, int centreLat, int centreLon, int scale) {
		marker.setIcon(0, null, null, false);
		marker.moveTo(width / 2 + (lon - centreLon) / scale, viewHeight / 2 - (lat - centreLat) / scale, false);
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == KEY_CLEAR || keyCode == KEY_SOFT_RIGHT)
			app.popQueue();
		else if (keyCode == KEY_LEFT || keyCode == KEY_RIGHT)
			model.mode = (model.mode == 1) ? 0 : (model.mode == 0 ? 3 : 1);
		else if (keyCode == KEY_FIRE && state.routeState == 2)
			host.onLocation(model.cursorX, model.cursorY);
		redraw();
	}
}
