/*
 * One class serves three view ids and branches on id in onShow, onMenuAction, onSoftKey and onKey.
 * The start and end texts are static, so they outlive each instance; they are edited in a TextBox
 * whose commands come back to commandAction. Region choices, place actions and route submission
 * all go to the NavigationScreen passed in as the view.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The screens of route planning (view 601): 600 the planning form with the region, the start
 * and the destination; 601 the regions to choose from; 602 the places found, where select
 * takes the place, 1 shows it, 2 saves it, 3 sends it and # deletes it.
 */
public final class PlanScreen extends BaseScreen2 implements CommandListener {
	/**
	 * Being static, typed text survives leaving the screen; an empty start is shown with the text
	 * of Strings.get(713).
	 */
	private static String start = "";
	private static String end = "";
	private NavigationScreen model;
	private MenuItem[] keys;
	private int editing;
	private Displayable previous;
	private Command ok = new Command(Strings.get(350), Command.OK, 1);
	private Command cancel = new Command(Strings.get(351), Command.BACK, 2);

	public PlanScreen(int id, BaseScreen3 view) {
		super(id, Strings.get(444), 2);
		model = (NavigationScreen) view;
	}

	public final void onShow() {
		super.onShow();
		resetItems();
		// The first key's label depends on whether this is view 600; view 601 replaces it just
		// below.
		keys = new MenuItem[] { new MenuItem((short) (id == 600 ? 161 : 257)), new MenuItem((short) 351) };
		if (id == 601) {
			keys[0] = new MenuItem((short) 350);
			String[] names = NavigationScreen.getNames();
			Image[] images = NavigationScreen.getImages();
			// Null names are separators and are skipped, but each row keeps its array index as its
			// result, so indexOfRow can map the model's selected index back to a row.
			for (int i = 0; names != null && i < names.length; i++)
				if (names[i] != null)
					add(i, images[i], names[i]);
			setFocus(indexOfRow(NavigationScreen.getSelectedIndex()), false);
		} else if (id == 602) {
			setTitle(model.title, 0);
			setEmptyText(Strings.get(714));
			DataSource[] places = model.getItems();
			for (int i = 0; places != null && i < places.length; i++)
				if (places[i] != null)
					add(i, places[i].getImage(false), MenuState.buildText(host, places[i], true, 0, 0));
		} else {
			setTitle(model.getTopTitle(), 0);
			int row = NavigationScreen.getSelectedIndex();
			String[] names = NavigationScreen.getNames();
			// Row 0 shows the selected region name, or nothing when none is selected.
			add(0, null, Strings.get(710) + ": " + ((names != null && row >= 0) ? names[row] : ""));
			add(1, null, Strings.get(711) + ": " + (start.length() > 0 ? start : Strings.get(713)));
			add(2, null, Strings.get(712) + ": " + end);
			String action = model.getActionLabel();
			// Row 3 appears only when the model offers an action label.
			if (action != null)
				add(3, null, action);
		}
		addSoftKey(keys[0]);
		addSoftKey(keys[1]);
	}

	private void add(int result, Image icon, String text) {
		ConfirmDialog item = new ConfirmDialog(this, result, icon, text, 0);
		item.setFlag(2, true);
		addItem(item);
	}

	private int indexOfRow(int row) {
		for (int i = 0; i < getItemCount(); i++)
			if (getItem(i).result == row)
				return i;
		return -1;
	}

	protected final void onMenuAction(ConfirmDialog item) {
		int row = item.result;
		if (id == 601) {
			String[] names = NavigationScreen.getNames();
			int first = 0;
			// first ends one past the last null: names {A, B, null, C, D} give first 3, so rows 0
			// and 1 are groups and rows 3 and 4 are regions.
			for (int i = 0; i < names.length; i++)
				if (names[i] == null)
					first = i + 1;
			// Rows before the separator are the other groups; the others are regions.
			if (row < first) {
				NavigationScreen.setGroup(names[row]);
				// Rebuilding after setGroup lists the names of the newly chosen group.
				onShow();
			} else {
				NavigationScreen.selectStation(names[row]);
				app.popQueue();
			}
		} else if (id == 602) {
			model.activateItem(row);
		} else if (row == 0) {
			app.enqueueWithView(601, model);
		} else if (row == 3) {
			model.confirmTop();
		} else {
			editing = row;
			// Row 1 edits start and row 2 edits end, each at most 64 characters.
			TextBox box = new TextBox(Strings.get(row == 1 ? 711 : 712), row == 1 ? start : end, 64, TextField.ANY);
			box.addCommand(ok);
			box.addCommand(cancel);
			box.setCommandListener(this);
			Display display = Display.getDisplay(app.midlet);
			// The current displayable is kept so that commandAction can return to it.
			previous = display.getCurrent();
			display.setCurrent(box);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == ok) {
			// Only OK stores the trimmed text; cancel goes back without changing anything.
			String text = ((TextBox) d).getString().trim();
			if (editing == 1)
				start = text;
			else
				end = text;
		}
		Display.getDisplay(app.midlet).setCurrent(previous);
		// The rows are rebuilt so that they show the new text.
		onShow();
		redraw();
	}

	public final void onSoftKey(MenuItem key) {
		// Any key but the first exits. The first key submits on 600, passing end twice, acts like
		// key '1' on 602, and selects the focused row on 601.
		if (key != keys[0])
			onExit();
		else if (id == 600)
			model.submitRoute(start, end, "", "", end);
		else if (id == 602)
			onKey('1');
		else if (getFocusedItem() != null)
			onMenuAction(getFocusedItem());
	}

	protected final void onKey(int keyCode) {
		// Keys count only in view 602 with a focused row.
		if (id != 602 || getFocusedItem() == null)
			return;
		int row = getFocusedItem().result;
		// '#' deletes only when the model reports its places as removable; any other key does
		// nothing.
		if (keyCode == '1')
			model.navigateToItem(row);
		else if (keyCode == '2')
			model.showItemDetails(row);
		else if (keyCode == '3')
			model.openItemInfo(row);
		else if (keyCode == '#' && model.isRemovable())
			model.confirmDeleteItem(row);
	}
}
