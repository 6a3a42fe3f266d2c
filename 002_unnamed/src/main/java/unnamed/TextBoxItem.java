package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * An item whose text is typed: text is the entered value, query the one to search for.
 */
public class TextBoxItem extends GpsLocationItem implements CommandListener {
	public String text;
	public String query;
	public int columns = 20;
	public int offsetY;

	public TextBoxItem(BaseScreen2 parent, int index, int maxLength) {
		super(parent, index);
		if (maxLength > 0)
			columns = maxLength;
	}


	/**
	 * The text shown is the value typed.
	 */
	public void setText(String s) {
		text = query = s;
		super.setText(s);
	}

	private Display display;
	private Displayable previous;
	private Command ok;

	/**
	 * Opens the phone's text editor on the value, with the typed key added; OK keeps the edit.
	 */
	public final void edit(PolarisMidlet midlet, int keyCode) {
		display = Display.getDisplay(midlet);
		previous = display.getCurrent();
		String title = (getLabel() == null) ? Tuning.title : new String(getLabel());
		TextBox box = new TextBox(title, ((text == null) ? "" : text) + (char) keyCode, 100, TextField.ANY);
		ok = new Command(Strings.get(350), Command.OK, 0);
		box.addCommand(ok);
		box.addCommand(new Command(Strings.get(351), Command.BACK, 1));
		box.setCommandListener(this);
		display.setCurrent(box);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == ok)
			setText(((TextBox) d).getString());
		display.setCurrent(previous);
		parent.redraw();
	}
}
