package unnamed;

import java.util.Vector;

/**
 * The screens in the order they were opened; the last one is shown. The state is the id of the
 * shown screen.
 */
public class ActionQueue {
	private Vector stack = new Vector();
	private Action shown;

	private void update() {
		Action top = stack.isEmpty() ? null : (Action) stack.lastElement();
		if (top != shown) {
			if (shown != null)
				shown.onHide();
			shown = top;
			if (top != null)
				top.show();
			GameCanvas.setScreen(top);
		}
	}

	public synchronized void push(Action a) {
		if (a == null)
			return;
		stack.removeElement(a);
		stack.addElement(a);
		update();
	}

	public synchronized void pushFirst(Action a) {
		if (a == null)
			return;
		stack.removeElement(a);
		stack.insertElementAt(a, 0);
		update();
	}

	/**
	 * Shows the given screen on top, or with null closes the shown one; true when something
	 * changed.
	 */
	public synchronized boolean setCurrent(Action a) {
		if (a == null)
			return popCurrent() != null;
		push(a);
		return true;
	}

	public synchronized Action popCurrent() {
		if (stack.isEmpty())
			return null;
		Action a = (Action) stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		update();
		return a;
	}

	/**
	 * Closes the topmost screen that is no message, wait or question; those over it stay.
	 */
	public synchronized void closeScreen() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			int s = ((Action) stack.elementAt(i)).id;
			if (s != 2 && s != 3 && s != 4) {
				stack.removeElementAt(i);
				break;
			}
		}
		update();
	}

	public synchronized int getState() {
		return stack.isEmpty() ? 0 : ((Action) stack.lastElement()).id;
	}

	public synchronized int count() {
		return stack.size();
	}

	/**
	 * Idle while no message, wait or question screen is shown.
	 */
	public synchronized boolean isIdle() {
		int s = getState();
		return s != 2 && s != 3 && s != 4;
	}

	/**
	 * Closes the n topmost screens and gives the one shown then.
	 */
	public synchronized Action at(int n) {
		for (int i = 0; i < n && !stack.isEmpty(); i++)
			stack.removeElementAt(stack.size() - 1);
		update();
		return shown;
	}

	/**
	 * Closes the n topmost screens and gives the last one closed.
	 */
	public synchronized Action find(int n) {
		Action closed = null;
		for (int i = 0; i < n && !stack.isEmpty(); i++) {
			closed = (Action) stack.lastElement();
			stack.removeElementAt(stack.size() - 1);
		}
		update();
		return closed;
	}

	/**
	 * Whether the screen with the id is open; if so, the screens over it are closed.
	 */
	public synchronized boolean contains(int id, boolean queued) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (((Action) stack.elementAt(i)).id == id) {
				stack.setSize(i + 1);
				update();
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes every screen but the first.
	 */
	public synchronized void clear(boolean all) {
		stack.setSize(Math.min(stack.size(), all ? 0 : 1));
		update();
	}

	public synchronized void reset() {
		stack.removeAllElements();
	}

	public synchronized void resetAll() {
		stack.removeAllElements();
		update();
	}
}
