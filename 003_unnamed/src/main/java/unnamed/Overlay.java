package unnamed;

/**
 * A strip shown over the bottom of a menu screen while left and right go through its items; it
 * hides again after the CarousellTime setting. The shared one of the Engine has no items and is
 * never shown.
 */
public class Overlay extends Sprite {
	public boolean isAvailable() {
		return getSelectedIndex() >= 0;
	}

	public void setActive(boolean active) {
		setFocused(active);
	}

	public Focusable getFocusable() {
		return null;
	}
}
