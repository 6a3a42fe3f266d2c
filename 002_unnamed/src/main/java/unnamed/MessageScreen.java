/*
 * Holds what one guidance display needs: texts, the maneuver image and its ids, a progress value,
 * a maneuver range, and GPS figures such as distance, heading, speed and fix status. Callers fill
 * it through setters and read it back through getters. clear drops the texts and image, while
 * reset returns the per-fix numbers to their defaults. Several int fields use -1 to mean unset.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * What the guidance screen shows: the next maneuver, its distance, the texts and the GPS state.
 */
public class MessageScreen {
	public boolean waitingForFix;
	public boolean waitingForRoute;
	private String title;
	private String label;
	private String message;
	private Image image;
	/**
	 * -1 means no image id; clear restores it, but iconId keeps its last value because clear never
	 * touches it.
	 */
	private int imageId = -1;
	private int iconId = -1;
	private int progress = -1;
	private int rangeStart;
	private int rangeEnd = -1;
	private byte mode;
	private int distance;
	private int heading;
	private int direction;
	private int speed;
	private int fixStatus;
	private GpsSource routeInfo;

	public final void clear() {
		title = label = message = null;
		image = null;
		imageId = -1;
	}

	/**
	 * Before each fix: the texts and the maneuver's image stay until others are set.
	 */
	public final void reset() {
		// speed, fixStatus, routeInfo and both image ids survive a reset, so they carry over into
		// the next fix.
		progress = -1;
		rangeStart = 0;
		rangeEnd = -1;
		mode = 0;
		distance = heading = direction = 0;
	}

	public final void setTitle(String s) {
		title = s;
	}

	public final void setLabel(String s) {
		label = s;
	}

	public final void setMessage(String s) {
		message = s;
	}

	public final void setImage(Image img) {
		image = img;
	}

	public final void setImageId(int id) {
		imageId = id;
		// iconId follows imageId here, so the two match after each setImageId; only clear makes
		// them differ.
		iconId = id;
	}

	public final int getImageId() {
		return imageId;
	}

	public final int getIconId() {
		return iconId;
	}

	public final Image getTurnIcon() {
		return image;
	}

	public final void setProgress(int p) {
		progress = p;
	}

	public final int getProgress() {
		return progress;
	}

	/**
	 * The stretch of a maneuver: its image id first.
	 */
	public final void setRange(int start, int end) {
		rangeStart = start;
		rangeEnd = end;
		setImageId(start);
	}

	public final boolean isNarrow() {
		// The range is narrow only when an end is set and the span is under 1000: start 200 and
		// end 1100 give 900, which is narrow, while the -1 end left by reset is never narrow.
		return rangeEnd >= 0 && rangeEnd - rangeStart < 1000;
	}

	public final void setMode(byte m) {
		mode = m;
	}

	public final void setDistance(int d) {
		distance = d;
	}

	public final void setHeading(int h) {
		heading = h;
	}

	public final int getDistance() {
		return distance;
	}

	public final int getHeading() {
		return heading;
	}

	public final void setAngle(int a) {
		// setAngle writes heading, the same field as setHeading, so whichever call comes last
		// wins.
		heading = a;
	}

	public final void setSpeed(int s) {
		speed = s;
	}

	public final void setDirection(int d) {
		direction = d;
	}

	public final void setFixStatus(int s) {
		fixStatus = s;
	}

	public final void setRouteInfo(GpsSource info) {
		routeInfo = info;
	}

	public final String getText() {
		return title;
	}

	public final String getMainText() {
		// The message wins; with no message the label is shown, and the result is null when both
		// are null.
		return (message != null) ? message : label;
	}

	public final String getAltText() {
		return label;
	}
}
