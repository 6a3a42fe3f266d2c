/*
 * Lets the user type search text on the phone's own text box. open records the screen currently
 * shown before showing the box, so commandAction can put it back afterwards. attach points an
 * existing navigator at another screen, and the second constructor argument is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The text to search for: each open lets the user type it, and OK puts it in the screen's query.
 */
public class SearchNavigator implements CommandListener {
	private SearchScreen screen;
	private Displayable previous;
	private Command ok = new Command(Strings.get(350), Command.OK, 1);
	private Command cancel = new Command(Strings.get(351), Command.BACK, 2);

	public SearchNavigator(SearchScreen screen, Object unused) {
		this.screen = screen;
	}

	public static void attach(SearchNavigator navigator, SearchScreen screen) {
		navigator.screen = screen;
	}

	/**
	 * Each open builds a new box with an empty start text and a 64-character limit.
	 */
	public static void open(SearchNavigator navigator) {
		TextBox box = new TextBox(Messages.get(196), "", 64, TextField.ANY);
		box.addCommand(navigator.ok);
		box.addCommand(navigator.cancel);
		box.setCommandListener(navigator);
		Display display = Display.getDisplay(navigator.screen.app.midlet);
		navigator.previous = display.getCurrent();
		display.setCurrent(box);
	}

	/**
	 * Both commands restore the earlier screen and redraw it. Only OK changes the query, and it is
	 * trimmed first, so "  cafe " becomes "cafe".
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == ok)
			screen.setQuery(((TextBox) d).getString().trim());
		Display.getDisplay(screen.app.midlet).setCurrent(previous);
		screen.redraw();
	}
}
