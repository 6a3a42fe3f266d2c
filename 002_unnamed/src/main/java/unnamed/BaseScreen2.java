/*
 * Lays out a vertical list of ConfirmDialog items under an optional header and lets the keys move
 * a focus among them. Up and down move to the nearest item that has flag 2 set and flag 10 clear,
 * and setFocus scrolls so that the focused row is visible. Select hands the focused item to
 * onMenuAction and then to handleKey. The soft keys come from softKeys, or from buttons when there
 * are none, and fall back to the parent's command and back handling. Soft key code 8 makes the
 * right key Help. Subclasses fill the list from the hooks that onStart and onShow call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of items, one under the other, with a focus that the up and down keys move and the
 * select key acts on, and soft keys bound to MenuItems.
 */
public class BaseScreen2 extends BaseScreen {
	public int screenId;
	public int mode;
	/**
	 * -1 means no focus yet. paintContent then picks the first focusable item.
	 */
	public int focusIndex = -1;
	public int scrollOffset;
	public int layoutMode;
	public int layoutPercent;
	public int titleStyle;
	public int backgroundColor = 0xffffff;
	public int headerHeight;
	public int columns = 1;
	public boolean avoidCuttingItems;
	public boolean showTitle = true;
	public boolean resumed;
	public boolean busy;
	public BaseScreen2 listView = this;
	protected Vector items = new Vector();
	protected Vector softKeys = new Vector();
	protected Vector buttons = new Vector();
	protected Vector dialogs = new Vector();
	/**
	 * Maps each row made by addItem(MenuItem) to its command, so selecting the row also fires
	 * onItemSelected with that command.
	 */
	private java.util.Hashtable commandItems = new java.util.Hashtable();
	/**
	 * The row that showItem keeps at the top of the list.
	 */
	private ConfirmDialog statusItem;
	/**
	 * The last dialog that pushDialog appended as a row. It is replaced when the next dialog is
	 * pushed.
	 */
	private ConfirmDialog chooserItem;
	protected int softKeyMode;
	protected String emptyText;
	protected int statusMessage = -1;
	/**
	 * Sixteen flags set by enableAction. Codes outside 0 to 15 are ignored.
	 */
	private boolean[] actionEnabled = new boolean[16];
	/**
	 * Makes refresh skip restoreFocus on the first call.
	 */
	private boolean shownBefore;

	public BaseScreen2(int id, String title, int mode) {
		super(id, title);
		screenId = id;
		this.mode = mode;
	}

	public void onStart() {
		super.onStart();
		createItems();
		buildItems();
		loadScreen();
	}

	public void buildItems() {
	}

	public void onShow() {
		super.onShow();
		loadFromModel();
	}

	public void onHide() {
		saveState();
	}

	public void createItems() {
	}

	public void loadScreen() {
	}

	public void loadFromModel() {
	}

	public void reload() {
	}

	public void saveState() {
	}

	/**
	 * The screen's open list or timer ends.
	 */
	public void onClose() {
		redraw();
	}

	protected void goBack() {
		onClose();
		app.popQueue();
	}

	public void reset() {
		resetItems();
	}

	public void layoutChanged() {
		relayout();
	}

	public void relayout() {
		for (int i = 0; i < items.size(); i++)
			getItem(i).refreshLayout(true);
		redraw();
	}

	public void refreshState() {
		redraw();
	}

	public final void initLayout() {
		resetLayout();
	}

	public final int getAvailableWidth(boolean withScrollBar) {
		// On a 240-pixel screen with one column, this gives 240 with no scroll bar and 234 with
		// one.
		return width / columns - (withScrollBar ? 6 : 0);
	}

	public final void setColumns(int n) {
		columns = 1;
	}

	public final void resetItems() {
		items.removeAllElements();
		softKeys.removeAllElements();
		softKeyCodes = new int[0];
		focusIndex = -1;
		scrollY = 0;
	}

	public final void clearItems() {
		items.removeAllElements();
		focusIndex = -1;
	}

	public final void removeAllItems() {
		clearItems();
	}

	public final void addItem(ConfirmDialog item) {
		appendItem(item);
	}

	public final void appendItem(ConfirmDialog item) {
		// The width is set before the layout, so refreshLayout wraps the item to the list's width.
		item.itemWidth = (short) getAvailableWidth(false);
		item.refreshLayout(true);
		items.addElement(item);
	}

	/**
	 * A command shown as an item of the list.
	 */
	public final void addItem(MenuItem command) {
		// The new row's index is the current count, which is its position once it has been
		// appended.
		ConfirmDialog item = new ConfirmDialog(this, items.size());
		item.setFlag(2, true);
		item.itemFont = AppSettings.font5;
		item.setText(command.label);
		addItem(item);
		commandItems.put(item, command);
	}

	public final void setItems(GpsLocationItem[] list) {
		clearItems();
		for (int i = 0; i < list.length; i++)
			if (list[i] != null)
				addItem(list[i]);
	}

	public final ConfirmDialog getItem(int i) {
		return (i >= 0 && i < items.size()) ? (ConfirmDialog) items.elementAt(i) : null;
	}

	public final int getItemCount() {
		return items.size();
	}

	private int indexOf(ConfirmDialog item) {
		return (item == null) ? -1 : items.indexOf(item);
	}

	public final ConfirmDialog getFocusedItem() {
		return getItem(focusIndex);
	}

	public final ConfirmDialog getCurrentItem() {
		return getFocusedItem();
	}

	/**
	 * The first item after the given one (or the first of all) that can take the focus.
	 */
	public final ConfirmDialog findFocusableItem(ConfirmDialog after) {
		// Starts after the given item. A null or absent item gives -1 + 1 = 0, so the search then
		// starts at the first item.
		for (int i = indexOf(after) + 1; i < items.size(); i++)
			if (getItem(i).isFlag(2) && !getItem(i).isFlag(10))
				return getItem(i);
		return null;
	}

	public final void setFocus(ConfirmDialog item, boolean notify) {
		setFocus(indexOf(item), notify);
	}

	public final void setFocus(int i, boolean notify) {
		// The keys are updated and the list scrolled before onItemSelected runs, so the handler
		// sees the new focus in place.
		focusIndex = i;
		onUpdateKeys();
		scrollToFocus();
		if (notify && getItem(i) != null)
			onItemSelected(getItem(i));
		redraw();
	}

	public final void focusItem(int i, boolean notify) {
		setFocus(i, notify);
	}

	public final void resetScroll(boolean toTop) {
		scrollY = 0;
	}

	private void scrollToFocus() {
		// Adds each earlier item's rowHeight gap and its height, the same sums paintContent uses,
		// so the computed top matches the painted position.
		int top = headerHeight;
		for (int i = 0; i < focusIndex && i < items.size(); i++)
			top += getItem(i).rowHeight + getItem(i).height;
		ConfirmDialog item = getItem(focusIndex);
		if (item == null)
			return;
		top += item.rowHeight;
		// With a visible height of 164 and scrollY 0, an item at top 150 that is 30 high ends at
		// 180 > 164, so scrollY becomes 16.
		if (top < scrollY)
			scrollY = top;
		else if (top + item.height > scrollY + contentAreaHeight())
			scrollY = top + item.height - contentAreaHeight();
	}

	/**
	 * The mode's key joins the screen's keys, as setCommandKey's does; key 8 is Help.
	 */
	public final void setSoftKeyMode(int m) {
		softKeyMode = m;
		addSoftKey(m);
	}

	/**
	 * With key 8 the right soft key is Help, given as a null soft key, unless the screen's own key
	 * there is on.
	 */
	private boolean helpKey() {
		for (int i = 0; i < softKeyCodes.length; i++)
			if (softKeyCodes[i] == 8)
				return keyRow().size() < 2 || !((MenuItem) keyRow().elementAt(1)).enabled;
		return false;
	}

	public final void addSoftKey(MenuItem item) {
		softKeys.addElement(item);
	}

	public final void addMenuItem(MenuItem item) {
		addSoftKey(item);
	}

	public final void addButton(MenuItem item) {
		buttons.addElement(item);
	}

	public final void addCommand(int code) {
		addSoftKey(code);
	}

	public final void removeAllCommands() {
		commands.removeAllElements();
		softKeys.removeAllElements();
		softKeyCodes = new int[0];
	}

	public final void enableAction(int code) {
		if (code >= 0 && code < actionEnabled.length)
			actionEnabled[code] = true;
	}

	public final void refreshMenu() {
		redraw();
	}

	public final void refreshSoftKeys() {
		redraw();
	}

	public final void refreshContent() {
		relayout();
	}

	public final void updateMenu() {
		redraw();
	}

	public final void setMode(int m, boolean refresh) {
		mode = m;
		if (refresh)
			relayout();
	}

	public final void setHeaderHeight(int h) {
		headerHeight = h;
	}

	public final void setEmptyText(String s) {
		emptyText = s;
	}

	public final void setStatusMessage(int textId) {
		statusMessage = textId;
	}

	public final void setTitle(String s, int style) {
		header = s;
		titleStyle = style;
	}

	public final void setBusy(boolean on) {
		busy = on;
		redraw();
	}

	public final void hideSpinner() {
		busy = false;
	}

	public final void updateVisible(boolean on) {
		redraw();
	}

	/**
	 * The chooser shows as a row of the list, in place of the status row and of the chooser before it.
	 */
	public final void pushDialog(ConfirmDialog dialog) {
		dialogs.addElement(dialog);
		// The status row and the previous chooser are taken out so that only the new dialog shows
		// as a row.
		items.removeElement(statusItem);
		items.removeElement(chooserItem);
		appendItem(chooserItem = dialog);
		redraw();
	}

	public final ConfirmDialog getDialog() {
		if (dialogs.isEmpty())
			return null;
		ConfirmDialog d = (ConfirmDialog) dialogs.lastElement();
		// Returns the most recently pushed dialog and drops it from the stack.
		dialogs.removeElement(d);
		return d;
	}

	/**
	 * Shows the command under a title as the status row, the first of the list.
	 */
	public final void showItem(BaseScreen2 screen, String s, MenuItem command, int focus) {
		screen.setTitle(s, 0);
		// The earlier status row is removed first, so there is never more than one.
		screen.items.removeElement(screen.statusItem);
		screen.addItem(command);
		screen.statusItem = (ConfirmDialog) screen.items.lastElement();
		screen.items.removeElement(screen.statusItem);
		// addItem appended the row at the end, and here it moves to index 0. The focus index is
		// applied after the move, so it counts the status row.
		screen.items.insertElementAt(screen.statusItem, 0);
		screen.setFocus(focus, false);
	}

	public final void relocate(int i) {
		setFocus(i, false);
	}

	/**
	 * Billing is not part of this client, so no paid command is offered.
	 */
	public final boolean isPaymentEnabled() {
		return false;
	}

	public final void notifyChanged() {
		redraw();
	}

	public void paintFocusFrame(Graphics g, int style, int x, int y, int w, int h) {
		g.setColor(themeColor);
		g.drawRect(x, y, w - 1, h - 1);
	}

	protected void onLayout(int w, int h) {
	}

	protected void onResume() {
	}

	protected void onRefresh() {
	}

	protected void onExit() {
		goBack();
	}

	protected void onMenuAction(ConfirmDialog item) {
		handleItemAction(item);
	}

	protected void handleItemAction(ConfirmDialog item) {
		onItemSelected(item);
		updateState();
		if (commandItems.get(item) != null)
			onItemSelected((MenuItem) commandItems.get(item));
	}

	protected void onItemSelected(MenuItem command) {
	}

	/**
	 * The items show the state the selection left.
	 */
	protected void updateState() {
	}

	/**
	 * The soft keys follow the focused item.
	 */
	public void onUpdateKeys() {
	}

	/**
	 * Shown again once the screen over it has closed.
	 */
	protected void restoreFocus() {
	}

	public void refresh() {
		// restoreFocus runs only from the second call onward, that is, when the screen comes back
		// after another one.
		if (shownBefore)
			restoreFocus();
		shownBefore = true;
	}

	/**
	 * Paints the header of headerHeight above the items.
	 */
	protected void paintSubtitle(Graphics g) {
	}

	protected void onItemSelected(ConfirmDialog item) {
	}

	protected void onButton(MenuItem item) {
		onCommand(item);
	}

	/**
	 * A key typed on a text box item opens its editor.
	 */
	protected void onKey(int keyCode) {
		// Only positive key codes open the editor.
		if (getFocusedItem() instanceof TextBoxItem && keyCode > 0)
			((TextBoxItem) getFocusedItem()).edit(app.midlet, keyCode);
	}

	/**
	 * The select key and the keys that do not move the focus, once the screen has acted on them.
	 */
	public void handleKey(int keyCode) {
	}

	public void onSoftKey(MenuItem item) {
		onCommand(item);
	}

	public void onCommand(MenuItem item) {
	}

	protected void paintContent(Graphics g) {
		int y = 0;
		// With no item focusable, indexOf(null) leaves the focus at -1.
		if (focusIndex < 0)
			focusIndex = indexOf(findFocusableItem(null));
		if (beginPaint(g)) {
			g.setColor(backgroundColor);
			// The fill covers either the visible area or the last content height, whichever is
			// taller, so nothing from a previous frame shows through while scrolling.
			g.fillRect(0, 0, width, Math.max(contentAreaHeight(), contentHeight));
			if (headerHeight > 0) {
				g.setColor(foregroundColor);
				paintSubtitle(g);
				y = headerHeight;
			}
			if (items.isEmpty() && emptyText != null && AppSettings.font5 != null) {
				g.setColor(foregroundColor);
				AppSettings.font5.drawChars(emptyText.toCharArray(), g, width / 2, 4, Graphics.TOP | Graphics.HCENTER);
			}
			for (int i = 0; i < items.size(); i++) {
				ConfirmDialog item = getItem(i);
				// Each item gets its rowHeight gap above it and is painted at a translated origin.
				// The translation is undone before the next item.
				y += item.rowHeight;
				g.translate(0, y);
				item.paintItem(g, item.height, i == focusIndex);
				g.translate(0, -y);
				y += item.height;
			}
		}
		// The final y becomes contentHeight, which keyPressed uses for scrolling.
		finishPaint(g, y);
	}

	/**
	 * The soft keys show the screen's soft key commands, else its buttons.
	 */
	private Vector keyRow() {
		return softKeys.isEmpty() ? buttons : softKeys;
	}

	protected String leftSoftKeyLabel() {
		return keyRow().isEmpty() ? super.leftSoftKeyLabel() : ((MenuItem) keyRow().elementAt(0)).label;
	}

	protected String rightSoftKeyLabel() {
		if (helpKey())
			return Strings.get(546);
		return (keyRow().size() < 2) ? super.rightSoftKeyLabel() : ((MenuItem) keyRow().elementAt(1)).label;
	}

	private void softKey(int i) {
		MenuItem item = (MenuItem) keyRow().elementAt(i);
		// Entries from buttons go to onButton, and soft key entries go to onSoftKey.
		if (keyRow() == buttons)
			onButton(item);
		else
			onSoftKey(item);
	}

	public void keyPressed(int keyCode) {
		if (keyCode == KEY_UP || keyCode == KEY_DOWN) {
			int step = (keyCode == KEY_UP) ? -1 : 1;
			// Stops at either end without wrapping. If no focusable item lies in that direction,
			// the focus stays where it is.
			for (int i = focusIndex + step; i >= 0 && i < items.size(); i += step) {
				if (getItem(i).isFlag(2) && !getItem(i).isFlag(10)) {
					setFocus(i, false);
					break;
				}
			}
		} else if (keyCode == KEY_FIRE) {
			if (getFocusedItem() != null)
				onMenuAction(getFocusedItem());
			handleKey(keyCode);
		} else if (keyCode == KEY_SOFT_LEFT && !keyRow().isEmpty()) {
			softKey(0);
		} else if (keyCode == KEY_SOFT_RIGHT && helpKey()) {
			// Help is signalled as a null soft key, so onSoftKey must accept null.
			onSoftKey(null);
		} else if (keyCode == KEY_SOFT_RIGHT && keyRow().size() > 1) {
			softKey(1);
		} else if (keyCode == KEY_SOFT_RIGHT && keyRow().size() == 1 && rightSoftKeyLabel() != null) {
			goBack();
		} else if (keyCode == KEY_CLEAR) {
			onExit();
		} else if (keyRow().isEmpty() && (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT)) {
			super.keyPressed(keyCode);
		} else {
			onKey(keyCode);
			handleKey(keyCode);
		}
		redraw();
	}
}
