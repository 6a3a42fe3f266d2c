/*
 * Resolves an item's text and image on demand. Explicit text wins over a string-table reference,
 * and a negative reference means there is none.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A label, image or sound of the route data.
 */
public class ResourceItem {
	public int kind;
	public int textRef = -1;
	public int imageRef = -1;
	public String text;
	public int duration = -1;

	public final String getText() {
		// For example, null text with textRef 12 gives Strings.get(12); with both unset the result
		// is null.
		return (text != null) ? text : (textRef >= 0 ? Strings.get(textRef) : null);
	}

	public final Image getImage() {
		return (imageRef < 0) ? null : ImageLoader.load("/i/maneuver/D" + imageRef + ".png", true);
	}

	public final int getDuration() {
		return duration;
	}
}
