package unnamed;

import javax.microedition.lcdui.Display;

import ui.Main;

/**
 * Runs tasks later, in order, on the display's event thread.
 */
public final class EventQueue {
	public static void post(Task task) {
		Display.getDisplay(Main.instance).callSerially(task);
	}
}
