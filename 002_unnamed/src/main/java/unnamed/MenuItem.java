package unnamed;

import java.util.Hashtable;

/**
 * A command of a screen: a soft key, a menu entry or a button.
 */
public class MenuItem {
	public String label;
	public char[] text;
	public Action2 action;
	public int index;
	public int priority;
	public int code;
	public boolean enabled = true;

	public MenuItem(short textId) {
		this(textId, 0, 0);
	}

	public MenuItem(short textId, int priority) {
		this(textId, priority, 0);
	}

	public MenuItem(short textId, int priority, int code) {
		this(Strings.get(textId), priority);
		this.code = code;
	}

	public MenuItem(String label) {
		this(label, 0);
	}

	public MenuItem(String label, int priority) {
		this.label = label;
		this.priority = priority;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String s) {
		label = s;
		text = null;
	}

	public final void setEnabled(boolean on) {
		enabled = on;
	}

	public final void setRightSide(boolean on) {
		setEnabled(on);
	}

	public final void setIndex(int i) {
		index = i;
	}

	/**
	 * Reads a "command" element: its label and the action it runs.
	 */
	public final void loadAttributes(String element, Hashtable attributes) {
		String s = (String) attributes.get("label");
		if (s != null)
			label = s;
		action = new Action2();
		action.loadAttributes(element, attributes);
	}
}
