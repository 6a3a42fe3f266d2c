package unnamed;

/**
 * A panel of set height that scrolls its items; its task runs when the selection changes.
 */
public final class ScrollPanel extends Sprite {
	public ScrollPanel(Task task) {
		setTask(task);
	}
}
