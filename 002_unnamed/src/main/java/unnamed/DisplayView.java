package unnamed;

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
		title = (t == null) ? MenuState.buildText(host, p, false, 0, 0) : t;
		image = img;
		detail = d;
		address = (a == null && p != null) ? p.address : a;
		task = owner;
		host.enqueueAction(id);
	}
}
