/*
 * Keeps one place's details for the place screen and queues that screen. show stores the place,
 * title, image, detail, address and owning task, filling a null title from MenuState.buildText and
 * a null address from the place, then enqueues this view's id. The inner screen reads these fields
 * from the enclosing view on every paint, so a later show changes what it draws. Its call command
 * appears only when the detail holds dialable characters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * View 102: the details of a place.
 */
public class DisplayView extends BaseScreen3 {
	public DataSource place;
	public String title;
	public Image image;
	public String detail;
	public String address;
	public DeferredTask task;

	public DisplayView(int id, NavController host) {
		super(id, host);
	}

	public final void show(DataSource p, String t, Image img, String d, String a, DeferredTask owner) {
		place = p;
		// A place with no name or address gets a title from its position: lat 51500000 and lon
		// -120000 give "51.5, -0.12".
		title = (t == null) ? MenuState.buildText(host, p, false, 0, 0) : t;
		image = img;
		detail = d;
		// An address that is given wins, even when empty. A null address falls back to the place's
		// own address, and stays null when there is no place.
		address = (a == null && p != null) ? p.address : a;
		task = owner;
		// All fields are set before the id is queued, so the screen it brings up already has them.
		host.enqueueAction(id);
	}

	final Action createScreen() {
		return new PlaceScreen(id);
	}

	/**
	 * The place: its name, image, detail, address and position.
	 */
	private final class PlaceScreen extends BaseScreen {
		private final MenuItem call = new MenuItem((short) 666);

		PlaceScreen(int screenId) {
			super(screenId, Strings.get(257));
			addSoftKey(6);
		}

		/**
		 * A place with a phone number can be called.
		 */
		public void updateContent() {
			// Commands are rebuilt each time, so the call entry is never added twice and goes away
			// once the detail has no number.
			commands.removeAllElements();
			if (detail != null && DisplayHelper.filterDialable(detail).length() > 0)
				addCommand(call);
		}

		public void onCommand(MenuItem item) {
			// Dials only the dialable characters of the detail, found with the same filter
			// updateContent used to decide whether to offer the call.
			host.midlet.makePhoneCall(DisplayHelper.filterDialable(detail), null);
		}

		protected void paintContent(Graphics g) {
			int y = 4;
			if (beginPaint(g)) {
				FontSet bold = AppSettings.titleFont;
				FontSet plain = AppSettings.font5;
				int w = width - 12;
				g.setColor(foregroundColor);
				// Each block returns the y below its last line, and 4 pixels of gap follow. Text
				// wraps to the width less a 6-pixel margin on each side.
				y = paintText(DisplayHelper.wrapText(DisplayView.this.title, bold, 0, w), bold, 6, y, bold.lineHeight, false) + 4;
				if (image != null) {
					g.drawImage(image, 6, y, Graphics.TOP | Graphics.LEFT);
					y += image.getHeight() + 4;
				}
				if (detail != null)
					y = paintText(DisplayHelper.wrapText(detail, plain, 0, w), plain, 6, y, plain.lineHeight, false) + 4;
				if (address != null)
					y = paintText(DisplayHelper.wrapText(address, plain, 0, w), plain, 6, y, plain.lineHeight, false) + 4;
				if (place != null)
					y = paintText(DisplayHelper.wrapText((place.lat / 1000000.0) + ", " + (place.lon / 1000000.0), plain, 0, w),
							plain, 6, y, plain.lineHeight, false);
			}
			// finishPaint gets the y where the content ended; when beginPaint returns false, y is
			// still 4.
			finishPaint(g, y);
		}
	}
}
