package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A region that routes are planned in: its name (e.g. "GB--"), label, country and the group it
 * belongs to, which is its id.
 */
public class Station {
	private String name;
	private String label;
	private String country;
	String group;

	Station(String name, String label, String country, String group) {
		this.name = name;
		this.label = label;
		this.country = country;
		this.group = group;
	}

	public final String getId() {
		return group;
	}

	public final String getName() {
		return name;
	}

	public final String getLabel() {
		return label;
	}

	public final String getCountry() {
		return country;
	}

	public final Image getIcon(boolean large) {
		return ImageLoader.load("/i/general/" + (large ? "house" : "intersection") + ".png", true);
	}
}
