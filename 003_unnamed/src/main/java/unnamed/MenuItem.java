package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of a menu; select (6) runs its task.
 */
public final class MenuItem extends Sprite implements Focusable {
	private String label;

	public MenuItem(Task task, String label) {
		setTask(task);
		this.label = label;
	}

	/**
	 * The icon and the kind are those of a menu that shows icons; this one shows labels only.
	 */
	public MenuItem(Task task, String label, int icon, int kind) {
		this(task, label);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getHeight() {
		return Constants.menuFont.getHeight() + 2 * Constants.menuItemSpacing;
	}

	public boolean handleKeyPress(int action) {
		return action == 6 && Task.run(task);
	}

	public void paint(Graphics g, int pass) {
		g.setColor(focused ? Constants.tabBackgroundColors[1] : Constants.menuBackgroundColor);
		g.fillRect(x, y, w, getHeight());
		g.setColor(Constants.menuTextColor);
		g.setFont(Constants.menuFont);
		g.drawString(label, x + Constants.menuItemPadding, y + Constants.menuItemSpacing, Graphics.TOP | Graphics.LEFT);
	}
}
