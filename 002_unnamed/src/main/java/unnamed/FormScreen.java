/*
 * Builds a form-style list screen from a state table that the parent DetailScreen looks up by this
 * screen's name. loadScreen fetches that table, creates a fresh screen-parameter table and reads
 * the screen attributes. parseElement and parseAttribute turn elements into a linked list of items
 * (m_FirstItem to m_LastItem), right-side menu commands, screen parameters and a default action.
 * Each reload restores saved item values through DetailScreen and lays the list out again, and
 * saveState writes persistent values back. Commands and selected items collect the current values
 * into a ScreenState for DetailScreen.runAction. A select item temporarily replaces the list with
 * its options until finishAction restores the form.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FormScreen extends BaseScreen2 implements ScreenListener, Stoppable
{
	/**
	 * The constructor casts the given parent to DetailScreen, so a parent of any other type fails
	 * there with a ClassCastException.
	 */
	private DetailScreen m_DetailScreen;

	/**
	 * Key used for findState, saveScreenState and loadScreenState, and passed to runAction. It is
	 * compared case-insensitively with the state's "id" entry.
	 */
	private String m_Name;
	/**
	 * Default action read from an <action> element; a later element replaces an earlier one.
	 * handleItemAction uses it for items that have no action of their own.
	 */
	private Action2 m_PendingAction;
	/**
	 * Name from the items element's selecteditem attribute; layoutItems gives the pending focus to
	 * the shown item with this name.
	 */
	private String m_SelectedName;
	/**
	 * Item that showItems should focus next; showItems clears it after use.
	 */
	private ConfirmDialog m_PendingFocusItem;
	/**
	 * Context built by createContext just before each runAction call, holding item values and
	 * screen parameters.
	 */
	private ScreenState m_PendingOnScreenState;
	/**
	 * Non-null only while a select item's options are shown instead of the form items; goBack and
	 * handleAction then close the options through finishAction instead of leaving the screen.
	 */
	private ConfirmDialog m_OpenSelectItem;
	/**
	 * Commands from <command> elements. Slots can be null: the array starts at 10 entries and
	 * grows by 4, and onScreenEvent clears unlabeled commands.
	 */
	private MenuItem[] m_RightMenuItems;
	/**
	 * Next free slot in m_RightMenuItems. It stays -1 until loadScreen or a menucommands element
	 * sets it to 0.
	 */
	private byte m_RightMenuItemCount;
	/**
	 * Head of the singly linked item list that addItem builds through next; layoutItems walks it
	 * from here.
	 */
	private ConfirmDialog m_FirstItem;
	/**
	 * Tail of the item list, so addItem can append without walking the list.
	 */
	private ConfirmDialog m_LastItem;
	/**
	 * Index of the location item waiting for a picked location; -1 when none is pending.
	 * restoreFocus consumes it once.
	 */
	private int m_GpsRequestIndex;
	/**
	 * The four colors use 0xff000000 as "not set"; addItem copies a color to a new item only when
	 * it differs from that value.
	 */
	private int m_FocusBgColor;
	private int m_FocusTextColor;
	private int m_FrameColor;
	private int m_FocusFrameColor;
	private String m_Subtitle;
	private Image m_SubtitleImage;
	private int m_SubtitleAlignment;//-1 - center, 0 - left, -2 - right
	private FontSet m_Font;
	/**
	 * Seconds or ticks are not interpreted here; the value goes to Timers.schedule as is, and -1
	 * or any value up to 0 means no timer is started.
	 */
	private int m_Timeout;
	private TimerHandle m_ScreenTimer;
	/**
	 * Created anew on each loadScreen and handed to DetailScreen.setParams. It is filled from
	 * screenparameter elements, keyed by KeyValuePair.key, and used to replace title, subtitle and
	 * image keys and to fill dynamic items.
	 */
	private Hashtable m_ScreenParams;
	/**
	 * Saved item values keyed by item name, reloaded from DetailScreen on every reload.
	 */
	private Hashtable m_ItemStates;
	/**
	 * Data source from the parent at load time. When set, updateCommands uses it instead of the
	 * focused item's source. When its type is 15, layoutItems fills dynamic items from its
	 * attributes.
	 */
	private DataSource m_SharedDataSource;

	/**
	 * Sets neutral defaults: unset colors, no timeout, layout mode 0 with 0 percent, an empty item
	 * list and a command count of -1 until parsing starts.
	 */
	private FormScreen(int Id,String Name,BaseScreen3 ParentScreen, int autoLayout)
	{
		super(Id, AppSettings.skinId, 2);
		m_DetailScreen = (DetailScreen)ParentScreen;
		m_Name = Name;
		m_OpenSelectItem = null;
		m_GpsRequestIndex = -1;
		m_Font = AppSettings.defaultFont;
		m_SubtitleAlignment = 0;
		m_FocusBgColor = 0xff000000;
		m_FocusTextColor = 0xff000000;
		m_FrameColor = 0xff000000;
		m_FocusFrameColor = 0xff000000;
		m_Timeout = -1;
		m_PendingFocusItem = null;
		layoutMode = 0;
		layoutPercent = 0;
		m_FirstItem = null;
		m_LastItem = null;
		m_RightMenuItemCount = -1;
		m_SharedDataSource = null;
		m_ItemStates = new Hashtable();
	}
	public FormScreen(int Id,String Name,BaseScreen3 ParentScreen)
	{
		this(Id, Name, ParentScreen, 2);
	}

	/**
	 * Resets the screen parameters before parsing, so each load starts from only the parameters of
	 * the current state. Errors are reported to the parent instead of being thrown: a missing
	 * state reports null, an id mismatch reports an empty string and stops, and a parse exception
	 * reports its text.
	 */
	public final void loadScreen()
	{
		super.loadScreen();
		updateLayout();
		setStatusMessage(284);

		Hashtable RawScreenState = m_DetailScreen.findState(m_Name);
		m_ScreenParams = new Hashtable();
		m_DetailScreen.setParams(m_ScreenParams);
		m_SharedDataSource = m_DetailScreen.getDataSource();

		if (RawScreenState != null)
		{
			try
			{
				// Reset before parsing so command elements fill m_RightMenuItems from slot 0.
				m_RightMenuItemCount = 0;
				// Example: m_Name "Settings" and id "settings" pass, while id "Main" stops the
				// load before any attribute is parsed.
				if (RawScreenState.containsKey("id"))
				{
					String ScreenId = (String)RawScreenState.get("id");
					if ( ! m_Name.equalsIgnoreCase(ScreenId))
					{
						m_DetailScreen.reportError("");
						return;
					}
				}

				// Called before parseAttributes so the screen is registered with ScreenManager
				// first; onScreenEvent("screen") later calls ScreenManager.commit.
				ScreenManager.begin(this);
				// For the "screen" element, parseAttributes only reads bgcolor.
				parseAttributes("screen", RawScreenState);
			}
			catch (Exception ex)
			{
				m_DetailScreen.reportError(ex.toString());
			}
		}
		else
		{
			m_DetailScreen.reportError(null);
		}
	}

	/**
	 * Every show rebuilds the list from saved state, so values edited on another screen and saved
	 * are picked up. The timer, with this screen as listener, is started only for a positive
	 * timeout.
	 */
	public final void onShow()
	{
		super.onShow();
		reload();
		if (m_Timeout > 0)
		{
			m_ScreenTimer = Timers.schedule(null, this, m_Timeout);
		}
	}

	/**
	 * Only persistent items are collected (context 0). Collection runs before removeAllItems
	 * because collectState reads the items through getItem, so clearing first would save nothing.
	 */
	public final void saveState()
	{
		Hashtable NewItemStates = new Hashtable();
		collectState(NewItemStates, (byte)0);

		DetailScreen.saveScreenState(m_Name, NewItemStates);
		super.saveState();
		removeAllItems();
	}


	/**
	 * Re-evaluates which right-side commands are enabled for the current focus as the screen is
	 * hidden.
	 */
	public final void onHide()
	{
		super.onHide();
		updateCommands();
	}

	/**
	 * Clears the old values before loading, so items with no saved entry fall back to their
	 * defaults in layoutItems(true). Labels are refreshed after layout so location items show the
	 * text for the current GPS mode.
	 */
	public final void reload()
	{
		super.reload();
		m_ItemStates.clear();
		DetailScreen.loadScreenState(m_Name, m_ItemStates);

		removeAllItems();
		layoutItems(true);

		updateCommands();
		refreshItemLabels();
		showItems(true);
	}

	/**
	 * Does nothing when no list index is focused. Otherwise the focus target is, in order: a
	 * pending item, the currently focused item, then the first focusable item. The scroll is reset
	 * only on an initial load, so restoring focus keeps the scroll position.
	 */
	private void showItems(boolean InitialLoad)
	{
		if (focusIndex >= 0)
		{
			m_PendingFocusItem = (m_PendingFocusItem != null)? m_PendingFocusItem: getFocusedItem();
			if (m_PendingFocusItem == null)
				m_PendingFocusItem = findFocusableItem((ConfirmDialog)null);
			if (InitialLoad)
				resetScroll(true);
			setFocus(m_PendingFocusItem,false);
			m_PendingFocusItem = null;
		}
	}

	/**
	 * Commands without an action go to the base class. An action of type 1 only goes back, without
	 * building a context. Any other action type builds a context and calls runAction, using the
	 * focused item's data source, or null when nothing is focused. Type 5 first runs the focused
	 * item's own selection handling. Type 6 passes the item's text and image through the parent.
	 * Both command fields are cleared first, so stale values from an earlier command never reach
	 * another action.
	 */
	public final void onCommand(MenuItem MenuItem)
	{
		ConfirmDialog Item = getFocusedItem();
		if (MenuItem.action != null)
		{
			DataSource DataSource = null;
			m_DetailScreen.commandText = "";
			m_DetailScreen.commandImage = null;
			if (MenuItem.action.type != /*ACTION_BACK*/1)
			{
				if (Item != null)
				{
					DataSource = Item.dataSource;
					if (MenuItem.action.type == 5)
					{
						handleItemAction(Item);//do the same as select
					}
					else if (MenuItem.action.type == 6)
					{
						m_DetailScreen.commandText = Item.getText();
						m_DetailScreen.commandImage = Item.getImage();
					}
				}
				createContext(MenuItem.action.target);
				m_DetailScreen.runAction(MenuItem.action, m_PendingOnScreenState, DataSource, screenId, m_Name);
			}
			else
			{
				goBack();
			}
		}
		else
		{
			super.onCommand(MenuItem);
		}
	}

	/**
	 * Stops the screen timer so it cannot fire after the screen is closed.
	 */
	public final void onClose()
	{
		Timers.cancel(m_ScreenTimer);
		m_ScreenTimer = null;
		super.onClose();
	}

	/**
	 * Finishes a location request: it acts only when a request index is pending and the parent's
	 * ownerId matches this screen. The index is reset before use, so the result is applied once. A
	 * location item with an action runs it at once and returns, which skips the label refresh and
	 * focus restore. Without an action, the item becomes the pending focus.
	 */
	protected final void restoreFocus()
	{
		if (m_GpsRequestIndex >= 0 && m_DetailScreen.ownerId == screenId)
		{
			ConfirmDialog GpsItem = getItem(m_GpsRequestIndex);
			m_GpsRequestIndex = -1;

			if (GpsItem != null)
			{
				GpsItem.dataSource = m_DetailScreen.currentSource;
				if (GpsItem.dataSource != null)
				{
					GpsItem.setImage(GpsItem.dataSource.getImage(true));
					GpsItem.setLabel(GpsItem.dataSource.getText(true));
				}

				if (GpsItem.action != null)
				{
					createContext(GpsItem.action.target);
					m_DetailScreen.runAction(GpsItem.action, m_PendingOnScreenState, GpsItem.dataSource, screenId, m_Name);
					return;
				}
				else
				{
					m_PendingFocusItem = GpsItem;
				}
			}
		}
		refreshItemLabels();
		showItems(false);
		updateCommands();
	}

	protected final void handleItemAction(ConfirmDialog Item)
	{
		// Dispatches on item type: 17 opens the options, 18 closes them, 23 and 24 select, 22 and
		// 20 toggle, 19 asks the parent for a location, and anything else runs an action.
		if (Item.isType(/*itemTypeSelect*/17))
		{
			//show the options of the select item in place of the form items
			m_OpenSelectItem = (GpsLocationItem)Item;
			ConfirmDialog FirstOption;
			// A select item with no options does nothing. Otherwise the options become the whole
			// list, with only commands 6 and 12, and the focus goes to the currently selected
			// option.
			if (m_OpenSelectItem != null && (FirstOption = m_OpenSelectItem.children) != null)
			{
				ConfirmDialog SelectedOption = m_OpenSelectItem.selected;
				removeAllItems();
				for (ConfirmDialog Option = FirstOption; Option != null; Option = Option.next)
				{
					if (Option != null)
					{
						// Each option's index is set to its position in the replaced list,
						// starting at 0, so getItem(index) finds it while the options are shown.
						Option.index = (short)getItemCount();
						Option.setActive(true);
						appendItem(Option);
					}
				}
				removeAllCommands();
				addCommand(6);
				addCommand(12);
				refreshMenu();
				setFocus(SelectedOption, false);
				updateLayout();
				redraw();
			}
		}
		else if (Item.isType(18))
		{
			finishAction(Item);
		}
		else if (Item.isType(/*itemTypeOption*/23) || Item.isType(24))
		{
			((GpsLocationItem)Item).select();
		}
		else if (Item.isType(/*itemTypeCheckBox*/22) || Item.isType(/*itemTypeToggleSwitch*/20))
		{
			Item.toggle();
			redraw();
		}
		else if (Item.isType(/*itemTypeLocation*/19))
		{
			// The index is remembered so restoreFocus can write the picked location into this item
			// when the parent hands control back.
			m_GpsRequestIndex = Item.index;
			m_DetailScreen.openWhereTo(((GpsLocationItem)Item).locationFlags, ((GpsLocationItem)Item).whereToScreenTitle);
			m_DetailScreen.openTarget(screenId);
		}
		else
		{
			Action2 ItemAction = (Item.action != null)? Item.action: m_PendingAction;//m_PendingAction is set from <action>
			if (ItemAction != null)
			{
				// The context is built before the back check. For type 1 it is then unused,
				// because goBack passes no context.
				createContext(ItemAction.target);
				if (ItemAction.type == /*ACTION_BACK*/1)
				{
					goBack();
				}
				else
				{
					if (ItemAction.type == 6)
					{
						m_DetailScreen.commandText = Item.getText();
						m_DetailScreen.commandImage = Item.getImage();
					}
					m_DetailScreen.runAction(ItemAction, m_PendingOnScreenState, Item.dataSource, screenId, m_Name);
				}
			}
		}
	}

	/**
	 * Only location items without a concrete source (null, type 12 or type 16) get their text and
	 * icon from the parent's mode: 2 uses the fix text, 0 the no-fix text and 1 the low-accuracy
	 * text. Any other mode, or a null text or icon, keeps the current value. For example, in mode
	 * 0 an item with a noGpsFixText but no noGpsFixImage changes its label and keeps its image.
	 */
	private void refreshItemLabels()
	{
		byte Mode = m_DetailScreen.getMode();
		for (ConfirmDialog Item = m_FirstItem; Item != null; Item = Item.next)
		{
			if (Item != null && Item.isType(/*itemTypeLocation*/19))
			{
				String ItemText = null;
				Image ItemIcon = null;
				DataSource ItemDataSet = Item.dataSource;
				if (ItemDataSet == null || ItemDataSet.type == 12 || ItemDataSet.type == 16)
				{
					switch (Mode)
					{
						case 2: ItemText = ((GpsLocationItem)Item).gpsFixText; ItemIcon = ((GpsLocationItem)Item).gpsFixImage; break;
						case 0: ItemText = ((GpsLocationItem)Item).noGpsFixText; ItemIcon = ((GpsLocationItem)Item).noGpsFixImage; break;
						case 1: ItemText = ((GpsLocationItem)Item).lowAccuracyText; ItemIcon = ((GpsLocationItem)Item).lowAccuracyImage; break;
					}
					if (ItemIcon != null)
					{
						Item.setImage(ItemIcon);
					}
					if (ItemText != null)
					{
						Item.setLabel(ItemText);
					}
				}
			}
		}
		super.layoutChanged();
	}
	/**
	 * Refreshes the labels only while the parent's location is missing or of type 12, -1 or 16;
	 * otherwise the current labels are kept.
	 */
	public final void refreshIfNeeded()
	{
		DataSource DataSource = m_DetailScreen.getLocation();
		if (DataSource == null || DataSource.type == 12 || DataSource.type == -1 || DataSource.type == 16)
		{
			refreshItemLabels();
		}
	}

	/**
	 * Collects the values of the items into NewItemStates.
	 * With Context 0 only persistent items are collected and location items keep no GPS location.
	 */
	private void collectState(Hashtable NewItemStates, byte Context)
	{
		int ItemCount = getItemCount();
		for (int i = 0; i < ItemCount; i++)
		{
			ConfirmDialog Item = getItem(i);
			// Context 0 skips non-persistent items; any other context collects every item.
			if (Item != null && ((Context != 0)? true: Item.persistent))
			{
				KeyValuePair StateEntry;
				if (Item.isType(/*itemTypeSelect*/17) || Item.isType(/*itemTypeOption*/23))
				{
					//the name of the selected option is stored
					StateEntry = new KeyValuePair();
					StateEntry.key = Item.name;
					// With no option selected, the item's own name is stored as the value.
					StateEntry.value = new String(Item.selected == null? Item.name: Item.selected.name);
					StateEntry.type = 4;//string
					NewItemStates.put(StateEntry.key, StateEntry);
				}
				else if (Item.isType(20/*itemTypeToggleSwitch*/) || Item.isType(22/*itemTypeCheckBox*/))
				{
					StateEntry = new KeyValuePair();
					StateEntry.key = Item.name;
					StateEntry.value = new Boolean(Item.isChecked());
					StateEntry.type = 1;//boolean
					NewItemStates.put(StateEntry.key, StateEntry);
				}
				else if (Item.isType(19/*itemTypeLocation*/))
				{
					// A location item with no concrete source takes the parent's current location,
					// and this also changes the item itself. With context 0 a source of type 12 or
					// 16 is still not stored. For example, a saved screen holds a picked location
					// but no placeholder, while an action context gets either one.
					if (Item.dataSource == null || Item.dataSource.type == 12 || Item.dataSource.type == 16)
					{
						Item.dataSource = m_DetailScreen.getLocation();
					}
					if (Item.dataSource != null && (Context != 0 || (Item.dataSource.type != 12 && Item.dataSource.type != 16)))
					{
						StateEntry = new KeyValuePair();
						StateEntry.key = Item.name;
						StateEntry.type = 5;//object
						StateEntry.value = Item.dataSource;
						NewItemStates.put(StateEntry.key, StateEntry);
					}
				}
				else
				{
					StateEntry = new KeyValuePair();
					StateEntry.key = Item.name;
					StateEntry.type = 4;//string
					String ItemText = Item.getText();
					// A null text is stored as an empty string, so every collected text entry
					// holds a non-null String.
					StateEntry.value = (ItemText != null)? new String(ItemText): new String();
					NewItemStates.put(StateEntry.key, StateEntry);
				}
			}
		}
	}
	/**
	 * Screen parameters are added after the item values, so a parameter whose key matches an item
	 * name replaces that item's value in the context. The "location" parameter always carries the
	 * parent's current location, or a new LocationItem when there is none. That value is written
	 * into the shared entry in m_ScreenParams. count is set last to the final number of entries.
	 */
	private void createContext(String targetScreenName)
	{
		m_PendingOnScreenState = new ScreenState();
		m_PendingOnScreenState.count = 0;
		m_PendingOnScreenState.name = targetScreenName;
		collectState(m_PendingOnScreenState.values, (byte)1);

		int ItemCount = m_ScreenParams == null? 0: m_ScreenParams.size();
		if (ItemCount > 0)
		{
			for (Enumeration Items = m_ScreenParams.keys(); Items.hasMoreElements(); )
			{
				String ParamName = (String)Items.nextElement();
				KeyValuePair StateEntry = (KeyValuePair)m_ScreenParams.get(ParamName);

				if (StateEntry != null)
				{
					m_PendingOnScreenState.values.put(StateEntry.key, StateEntry);
					if (StateEntry.key.equals("location"))
					{
						StateEntry.value = m_DetailScreen.getLocation();
						if (StateEntry.value == null)
						{
							StateEntry.value = new LocationItem();
						}
					}
				}
			}
		}
		m_PendingOnScreenState.count = (short)m_PendingOnScreenState.values.size();
	}

	/**
	 * For "screen" the header height is the larger of the font height (only when a subtitle
	 * exists) and the subtitle image height, plus 3. For example, a font of 14 and an image of 20
	 * give 23. With no subtitle and no image the header height is left unchanged.
	 */
	public final void onScreenEvent(String eventName)
	{
		if (eventName.equals("screen"))
		{
			ScreenManager.commit();
			int Height = (m_Subtitle == null)? 0 :m_Font.height;
			if (m_SubtitleImage != null && m_SubtitleImage.getHeight() > Height)
				Height = m_SubtitleImage.getHeight();
			if (Height > 0)
			{
				Height += 3;
				setHeaderHeight(Height);
			}
			refreshMenu();
			resetScroll(true);
		}
		else if (eventName.equals("menucommands"))
		{
			// For "menucommands", back actions become command 6, labeled commands become
			// right-side menu items, and unlabeled ones are removed. When none is counted, a plain
			// command 6 is added so the screen can always be left.
			MenuItem RightMenuItem = null;
			int RightMenuItemCount = 0;
			if (m_RightMenuItems != null)
			{
				for (int i = 0; i < m_RightMenuItems.length; i++)
				{
					if (m_RightMenuItems[i] != null)
					{
						RightMenuItem = m_RightMenuItems[i];
						if (RightMenuItem.action.type == /*ACTION_BACK*/1 )
						{
							addCommand(6);
							RightMenuItemCount++;
						}
						else if (RightMenuItem.getLabel() != null && RightMenuItem.getLabel().length() > 0)
						{
							addMenuItem(RightMenuItem);
							RightMenuItem.setRightSide(true);
							RightMenuItemCount++;
						}
						else
						{
							//commands without a label are dropped
							m_RightMenuItems[i] = null;
						}
					}
				}
				if (RightMenuItemCount <= 0)
					addCommand(6);
				refreshMenu();
			}
		}
	}
	public final void onIdle(){}

	/**
	 * Element names are matched exactly. For an item, the type attribute is lowercased, so
	 * "CheckBox" works, and a missing type means listitem. Unknown item types and unknown element
	 * names are ignored.
	 */
	public final void parseElement(String elementName, Hashtable elementAttributes)
	{
		if (elementName.equals("items"))
		{
			parseAttributes(elementName, elementAttributes);
		}
		else if (elementName.equals("item"))
		{
			String ItemType = "listitem";
			if (elementAttributes.containsKey("type"))
			{
				ItemType = ((String)elementAttributes.get("type")).toLowerCase();
			}
			if (ItemType.equals("listitem"))
			{
				addItem(/*itemTypeItem*/1, elementName, elementAttributes);
			}
			else if (ItemType.equals("text"))
			{
				addItem(21/*itemTypeText*/, elementName, elementAttributes);
			}
			else if (ItemType.equals("button"))
			{
				addItem(/*itemTypeButton*/2, elementName, elementAttributes);
			}
			else if (ItemType.equals("select"))
			{
				addItem(/*itemTypeSelect*/17, elementName, elementAttributes);
			}
			else if (ItemType.equals("checkbox"))
			{
				addItem(/*itemTypeCheckBox*/22, elementName, elementAttributes);
			}
			else if (ItemType.equals("radiobutton"))
			{
				addItem(/*itemTypeOption*/23, elementName, elementAttributes);
			}
			else if (ItemType.equals("toggle"))
			{
				addItem(/*itemTypeToggleSwitch*/20, elementName, elementAttributes);
			}
			else if (ItemType.equals("textbox"))
			{
				addItem(/*itemTypeTextBox*/3, elementName, elementAttributes);
			}
			else if (ItemType.equals("locationitem"))
			{
				addItem(/*itemTypeLocation*/19, elementName, elementAttributes);
			}
		}
		else if (elementName.equals("subtitleimg"))
		{
			for (Enumeration Keys = elementAttributes.keys(); Keys.hasMoreElements(); )
			{
				String AttrName = (String)Keys.nextElement();
				String AttrValue = (String)elementAttributes.get(AttrName);
				if (AttrName.equals("alignment"))
				{
					// Any value other than right or center, in any case, gives left alignment (0).
					m_SubtitleAlignment = AttrValue.equalsIgnoreCase("right")? -2:
						AttrValue.equalsIgnoreCase("center")? -1: 0;
				}
			}
		}
		else if (elementName.equals("menucommands"))
		{
			// A new menucommands element discards commands read before it.
			m_RightMenuItems = new MenuItem[10];
			m_RightMenuItemCount = 0;
			parseAttributes(elementName, elementAttributes);
		}
		else if (elementName.equals("command"))
		{
			// Commands before any menucommands element are ignored. Example of growth: with 10
			// slots the 11th command enlarges the array to 14 before it is stored.
			if (m_RightMenuItems != null)
			{
				if (m_RightMenuItemCount >= m_RightMenuItems.length)
				{
					MenuItem EnlargedItems[] = new MenuItem[m_RightMenuItems.length + 4];
					System.arraycopy(m_RightMenuItems, 0, EnlargedItems, 0, m_RightMenuItems.length);
					m_RightMenuItems = EnlargedItems;
				}
				MenuItem RightMenuItem = new MenuItem(null);
				RightMenuItem.loadAttributes(elementName, elementAttributes);
				m_RightMenuItems[m_RightMenuItemCount++] = RightMenuItem;
			}
		}
		else if (elementName.equals("action"))//Action if list item is selected
		{
			m_PendingAction = new Action2();
			m_PendingAction.loadAttributes(elementName, elementAttributes);
		}
		else if (elementName.equals("screenparameters"))
		{
			parseAttributes(elementName, elementAttributes);
		}
		else if (elementName.equals("screenparameter"))
		{
			if (m_ScreenParams != null)
			{
				KeyValuePair ScreenParam = new KeyValuePair();
				ScreenParam.loadAttributes(elementAttributes);
				// Parameters without a key are dropped. A repeated key replaces the earlier entry.
				if (ScreenParam.key != null)
				{
					m_ScreenParams.put(ScreenParam.key, ScreenParam);
				}
			}
		}
	}

	public final void parseAttribute(String AttrName, String AttrValue)
	{
		// Title, subtitle and subtitleimg values are first looked up as parameter keys. A
		// string-typed parameter (type 4) supplies the real value; otherwise the text is used
		// literally. For example, title="greeting" with a parameter greeting="Hello" shows Hello,
		// while title="Main" with no such parameter shows Main.
		if (AttrName.equals("title"))
		{
			KeyValuePair StateEntry = null;
			String TitleKey = AttrValue;
			AttrValue = (m_ScreenParams.containsKey(TitleKey) &&
				(StateEntry = (KeyValuePair)m_ScreenParams.get(TitleKey)) != null &&
				StateEntry.type == 4)?
				((String)StateEntry.value): TitleKey;
			setTitle(AttrValue, titleStyle);
		}
		else if (AttrName.equals("subtitle"))
		{
			KeyValuePair StateEntry = null;
			String TitleKey = AttrValue;
			AttrValue = (m_ScreenParams.containsKey(TitleKey) &&
				(StateEntry = (KeyValuePair)m_ScreenParams.get(TitleKey)) != null &&
				StateEntry.type == 4)?
				((String)StateEntry.value): TitleKey;
			m_Subtitle = AttrValue;
		}
		else if (AttrName.equals("timeout"))
		{
			// The timeout must be a decimal integer; Integer.parseInt throws on anything else.
			m_Timeout = Integer.parseInt(AttrValue);
		}
		else if (AttrName.equals("emptylistnotice"))
		{
			setEmptyText(AttrValue);
		}
		else if (AttrName.equals("autolayout"))
		{
			// 1 sets mode 3 and keeps the current percent (0 unless set before). 2 sets mode 3
			// with 100 percent. Any other number resets both to 0, and text that is not a byte
			// makes Byte.parseByte throw.
			switch (Byte.parseByte(AttrValue))
			{
				case 1:
					layoutMode = 3;
					break;
				case 2:
					layoutMode = 3;
					layoutPercent = 100;
					break;
				default://All and other values
					layoutMode = 0;
					layoutPercent = 0;
			}
		}
		else if (AttrName.equals("subtitleimg"))
		{
			KeyValuePair StateEntry = null;
			String SrcKey = AttrValue;
			AttrValue = (m_ScreenParams.containsKey(SrcKey) &&
				(StateEntry = (KeyValuePair)m_ScreenParams.get(SrcKey)) != null &&
				StateEntry.type == 4)?
				((String)StateEntry.value): SrcKey;
			m_SubtitleImage = ImageLoader2.load(AttrValue);
		}
	}
	/**
	 * The shared data source, when present, takes priority over the focused item's source. The
	 * enable rule depends on the action type. Type 6 is enabled for a set (type 15) or for a null
	 * target. Types 7, 8, 9, 11, 13 and 14 need any source. Type 12 needs a set with a non-empty
	 * name or a type-13 source with non-empty text. Type 15 needs a set with a "url" attribute or
	 * a non-null target. Commands without an action are disabled; other types are enabled. The
	 * result is passed to setRightSide.
	 */
	private void updateCommands()
	{
		boolean Enabled = false;
		if (m_RightMenuItems != null)
		{
			ConfirmDialog Item = getFocusedItem();

			DataSource ItemDataSet = null;
			if (m_SharedDataSource != null)
			{
				ItemDataSet = m_SharedDataSource;
			}
			else if (Item != null)
			{
				ItemDataSet = Item.dataSource;
			}

			for (int i = 0; i < m_RightMenuItems.length; i++)
			{
				Enabled = false;
				if (m_RightMenuItems[i] != null)
				{
					MenuItem RightMenuItem = m_RightMenuItems[i];
					if (RightMenuItem.action != null)
					{
						switch (RightMenuItem.action.type)
						{
							case 6://enabled if target is null or ItemDataSet is a set
								Enabled = ItemDataSet != null && (ItemDataSet.type == 15) || RightMenuItem.action.target == null;
								break;

							case 7:
							case 8:
							case 9:
							case 11:
							case 14:
								Enabled = ItemDataSet != null;
								break;

							case 12:
								Enabled = ItemDataSet != null && ((ItemDataSet.type == 15)? ((((DataSet)ItemDataSet).name != null) && ((DataSet)ItemDataSet).name.length() > 0): ((ItemDataSet.type == 13)? ((((ImageTarget)ItemDataSet).text != null) && ((ImageTarget)ItemDataSet).text.length() > 0): false));
								break;

							case 13:
								Enabled = ItemDataSet != null;
								break;

							case 15://enabled if DataSource is a set with an url or target != null
								Enabled = (ItemDataSet != null && ItemDataSet.type == 15 && ((DataSet)ItemDataSet).attributes.containsKey("url")) ||
									RightMenuItem.action.target != null;
								break;

							default:
								Enabled = true;
								break;
						}
					}
					m_RightMenuItems[i].setRightSide(Enabled);
				}
			}
			refreshMenu();
		}
	}


	/**
	 * Types 18 and 24 create nothing here. Types 15 and 21 are first initialised as type 15 and
	 * then again with their own type. The item is linked into the list before loadAttributes, so
	 * it is part of the list even if attribute loading throws. Screen-level colors are applied
	 * only when they were set.
	 */
	private void addItem(int ItemType, String RawItemState, Hashtable RawAttributes)
	{
		ConfirmDialog Item = null;
		switch (ItemType)
		{
			case /*itemTypeItem*/1:
				Item = new ConfirmDialog(this, -1);
				break;
			case /*itemTypeButton*/2:
			case /*itemTypeSelect*/17:
			case /*itemTypeLocation*/19:
			case /*itemTypeToggleSwitch*/20:
			case /*itemTypeCheckBox*/22:
			case /*itemTypeOption*/23:
				Item = new GpsLocationItem(this, -1);
				break;
			case /*itemTypeTextBox*/3:
				Item = new TextBoxItem(this, -1, -1);
				break;
			case 15:
				Item = new GpsLocationItem(this, -1);
				Item.initType(15, true);
				break;
			case 18:
			case 24:
				return;
			case /*itemTypeText*/21:
				Item = new GpsLocationItem(this, -1);
				Item.initType(15, true);
				break;
			default:
				Item = new ConfirmDialog(this, -1);
				break;
		}
		Item.initType(ItemType, true);
		if (m_FocusBgColor != 0xff000000)
			Item.focusBgColor = m_FocusBgColor;
		if (m_FocusTextColor != 0xff000000)
			Item.focusTextColor = m_FocusTextColor;
		if (m_FocusFrameColor != 0xff000000)
			Item.focusFrameColor = m_FocusFrameColor;
		if (m_FrameColor != 0xff000000)
			Item.frameColor = m_FrameColor;

		if (m_FirstItem == null)
			m_FirstItem = Item;
		else
			m_LastItem.next = Item;
		m_LastItem = Item;
		Item.loadAttributes(RawItemState, RawAttributes);
	}

	private void parseAttributes(String ElementName, Hashtable RawAttributes)
	{
		// Only "screen" and "items" attributes are read here; other element names are ignored.
		// Colors are hexadecimal without a prefix, for example "00ff00".
		for (Enumeration Keys = RawAttributes.keys(); Keys.hasMoreElements(); )
		{
			String AttrName = (String)Keys.nextElement();
			String AttrValue = (String)RawAttributes.get(AttrName);
			if (ElementName.equals("screen"))
			{
				if (AttrName.equals("bgcolor"))
				{
					backgroundColor = Integer.parseInt(AttrValue, 16);
				}
			}
			else if (ElementName.equals("items"))
			{
				if (AttrName.equals("selecteditem"))
				{
					m_SelectedName = AttrValue;
				}
				else if (AttrName.equals("focusbgcolor"))
				{
					m_FocusBgColor = Integer.parseInt(AttrValue, 16);
				}
				else if (AttrName.equals("focustextcolor"))
				{
					m_FocusTextColor = Integer.parseInt(AttrValue, 16);
				}
				else if (AttrName.equals("focusframecolor"))
				{
					m_FocusFrameColor = Integer.parseInt(AttrValue, 16);
				}
				else if (AttrName.equals("framecolor"))
				{
					m_FrameColor = Integer.parseInt(AttrValue, 16);
				}
				else if (AttrName.equals("shouldavoidcuttingitems"))
				{
					// Any value other than "true", in any case, turns the setting off.
					avoidCuttingItems = AttrValue.equalsIgnoreCase("true");
				}
			}
		}
	}

	/**
	 * Rebuilds the visible list from the item list. With LoadValue true, saved values or defaults
	 * are applied and the pending focus is chosen. With false, as from finishAction, items keep
	 * their current values. Saved entries are looked up only for persistent items, and only an
	 * entry of the expected type is used (4 string, 1 boolean, 5 object).
	 */
	private void layoutItems(boolean LoadValue)
	{
		if (getItemCount() > 0)
		{
			removeAllItems();
		}

		for (ConfirmDialog Item = m_FirstItem; Item != null; Item = Item.next)
		{
			KeyValuePair StateEntry = null;
			if (Item.persistent)
			{
				StateEntry = (KeyValuePair)m_ItemStates.get(Item.name);
			}

			if (Item.isType(/*itemTypeOption*/23))
			{
				Item.index = (short)getItemCount();

				// Every option is first unchecked, then the one whose name matches the saved or
				// default name is checked. The option children follow their group item in the
				// list.
				if (LoadValue)
				{
					Item.setChecked(false);
				}
				appendItem(Item);

				ConfirmDialog SubItem = Item.children;
				if (SubItem != null && SubItem.isType(24))
				{
					String StateValue = null;
					if (StateEntry != null && StateEntry.type == 4)
					{
						StateValue = (String)StateEntry.value;
					}
					// A saved string wins over the item's defaultName.
					String SelectedName = StateValue == null? Item.defaultName: StateValue;

					((GpsLocationItem)SubItem).setIcon(((GpsLocationItem)Item).getIcon(), 0);
					Item.initType(4, true);
					do
					{
						if (SubItem.isType(24))
						{
							((GpsLocationItem)SubItem).setIcon(null, 0);
							SubItem.index = (short)getItemCount();
							appendItem(SubItem);
							if (LoadValue)
							{
								if (SubItem.name.equals(SelectedName))
								{
									SubItem.setChecked(true);
									Item.selected = SubItem;
								}
								else
								{
									SubItem.setChecked(false);
								}
							}
						}
						SubItem = SubItem.next;
					}
					while (SubItem != null);
					if (LoadValue && Item.selected == null)
					{
						//nothing matched, the first option is selected
						Item.children.setChecked(true);
						Item.selected = Item.children;
					}
				}
			}
			else if (Item.isType(/*itemTypeSelect*/17))
			{
				// A select item without options is not shown. With LoadValue true, the matching
				// option's text and image become the item's label. When no option matches, the
				// first option is used.
				ConfirmDialog SubItem = Item.children;
				if (Item.children != null)
				{
					String StateValue = null;
					if (StateEntry != null && StateEntry.type == 4)
					{
						StateValue = (String)StateEntry.value;
					}
					String SelectedName = StateValue == null? Item.defaultName: StateValue;

					if (LoadValue)
					{
						for (ConfirmDialog Option = SubItem; Option != null; Option = Option.next)
						{
							if (Option.name.equals(SelectedName))
							{
								Item.setImage(Option.getImage());
								Item.setLabel(Option.getText());
								Item.selected = Option;
								break;
							}
						}
						if (Item.selected == null)
						{
							//the first child is the default selection
							Item.selected = SubItem;
							Item.setImage(SubItem.getImage());
							Item.setLabel(SubItem.getText());
						}
					}

					Item.index = (short)getItemCount();
					appendItem(Item);
				}
			}
			else if (Item.isType(/*itemTypeLocation*/19))
			{
				if (LoadValue)
				{
					// Clears the source before restoring, so an item without a saved object entry
					// shows no stale location. In mode 0 the first location item still without a
					// source becomes the pending focus.
					Item.dataSource = null;
					if (StateEntry != null && StateEntry.type == 5)
					{
						Item.dataSource = (DataSource)StateEntry.value;
						Item.setImage(Item.dataSource.getImage(false));
						Item.setLabel(Item.dataSource.getText(false));
					}
					if (m_PendingFocusItem == null && m_DetailScreen.getMode() == 0 && Item.dataSource == null)
					{
						m_PendingFocusItem = Item;
					}
				}
				// Location items are always added inactive.
				Item.setActive(false);
				Item.index = (short)getItemCount();
				appendItem(Item);
			}
			else if (Item.isType(/*itemTypeTextBox*/3))
			{
				if (LoadValue)
				{
					String StateValue = null;
					if (StateEntry != null && StateEntry.type == 4)
					{
						StateValue = (String)StateEntry.value;
					}
					// With no saved string the label is set to null.
					Item.setLabel(StateValue);
				}
				Item.index = (short)getItemCount();
				appendItem(Item);
			}
			else if (Item.isType(/*itemTypeCheckBox*/22) || Item.isType(/*itemTypeToggleSwitch*/20))
			{
				if (LoadValue)
				{
					// The item's own default is used unless a saved boolean entry exists.
					boolean StateValue = Item.defaultChecked();
					if (StateEntry != null && StateEntry.type == 1)
					{
						StateValue = ((Boolean)StateEntry.value).booleanValue();
					}
					Item.setChecked(StateValue);
				}
				Item.setActive(true);
				Item.index = (short)getItemCount();
				appendItem(Item);
			}
			else
			{
				if ( ! Item.dynamic)
				{
					Item.setActive(true);
					Item.index = (short)getItemCount();
					// Item types 1, 21 and 2 without both text and image are not added. They keep
					// their index but stay out of the list.
					if (Item.isType(1/*itemTypeItem*/) || Item.isType(21/*itemTypeText*/) || Item.isType(2/*itemTypeButton*/))
					{
						//items without text and image are not shown
						if (Item.getText() != null || Item.getImage() != null)
						{
							appendItem(Item);
						}
					}
					else
					{
						appendItem(Item);
					}
				}
				else if (LoadValue)
				{
					// Dynamic items are only built when values are loaded. Existing children are
					// appended inactive. Otherwise the shared data set (type 15) fills the single
					// item, or the data sets found by the item's name fill it. String screen
					// parameters supply text or images that the data does not provide.
					ConfirmDialog DynamicItem = Item;
					if (DynamicItem != null)
					{
						if (DynamicItem.children != null)
						{
							for (ConfirmDialog Node = DynamicItem.children; Node != null; Node = Node.next)
							{
								Node.setActive(false);
								Node.index = (short)getItemCount();
								appendItem(Node);
							}
						}
						else
						{
							String DynamicItemName = DynamicItem.name;
							String ItemTextKey = DynamicItem.valueKey;
							String ItemImageKey = DynamicItem.imageKey;
							String ValuePath = null;
							Image ValueImage = null;
							KeyValuePair ParamEntry = null;
							if (m_SharedDataSource != null && m_SharedDataSource.type == 15)
							{
								//the item is filled from the data set the screen was opened with
								DynamicItem.dataSource = m_SharedDataSource;
								// Attribute names are looked up in lower case, so a valueKey
								// "Title" reads the attribute "title".
								String SharedText = ItemTextKey == null? null: (String)((DataSet)DynamicItem.dataSource).attributes.get(ItemTextKey.toLowerCase());
								Image SharedImage = m_DetailScreen.loadImage(ItemImageKey == null? null:
									(String)((DataSet)DynamicItem.dataSource).attributes.get(ItemImageKey.toLowerCase()));
								if (SharedText == null &&
										ItemTextKey != null &&
										m_ScreenParams != null &&
										m_ScreenParams.containsKey(ItemTextKey) &&
										(ParamEntry = (KeyValuePair)m_ScreenParams.get(ItemTextKey)).type == 4 && ParamEntry.value != null)
								{
									SharedText = (String)ParamEntry.value;
								}
								if (SharedImage == null &&
										ItemImageKey != null &&
										m_ScreenParams != null &&
										m_ScreenParams.containsKey(ItemImageKey) &&
										(ParamEntry = (KeyValuePair)m_ScreenParams.get(ItemImageKey)).type == 4 && ParamEntry.value != null)
								{
									SharedImage = m_DetailScreen.loadImage((String)ParamEntry.value);
								}
								// The item is shown only with non-empty text or an image. The data
								// source's own image is used only when an image key was given but
								// nothing was found for it.
								if (SharedText != null && SharedText.length() > 0 || SharedImage != null)
								{
									if (SharedImage == null && ItemImageKey != null)
									{
										SharedImage = DynamicItem.dataSource.getImage(false);
									}
									DynamicItem.setLabel(SharedText);
									DynamicItem.setImage(SharedImage);
									DynamicItem.index = (short)getItemCount();
									DynamicItem.setActive(true);
									appendItem(DynamicItem);
								}
								else
								{
									DynamicItem = null;
								}
							}
							else
							{
								DataSet[] DataSets = m_DetailScreen.findDataSets(DynamicItemName);
								if (DataSets == null)
								{
									if (m_ScreenParams != null)
									{
										if (ItemTextKey != null &&
												m_ScreenParams.containsKey(ItemTextKey) &&
												(ParamEntry = (KeyValuePair)m_ScreenParams.get(ItemTextKey)).type == 4 && ParamEntry.value != null)
										{
											ValuePath = (String)ParamEntry.value;
										}
										if (ItemImageKey != null &&
												m_ScreenParams.containsKey(ItemImageKey) &&
												(ParamEntry = (KeyValuePair)m_ScreenParams.get(ItemImageKey)).type == 4 && ParamEntry.value != null)
										{
											ValueImage = m_DetailScreen.loadImage((String)ParamEntry.value);
										}
										// With no matching data sets, only string parameters can
										// fill the item; with neither text nor image it is not
										// shown.
										if (ValuePath == null && ValueImage == null)
										{
											DynamicItem = null;
										}
										else
										{
											DynamicItem.setContent(ValueImage, ValuePath, DynamicItem.getStyle(0));
											DynamicItem.index = (short)getItemCount();
											appendItem(DynamicItem);
										}
									}
								}
								else if (DataSets.length == 1 && ItemTextKey == null && ItemImageKey == null)
								{
									DynamicItem.setActive(false);
									DynamicItem.index = (short)getItemCount();
									appendItem(DynamicItem);
								}
								else if (ItemTextKey != null || ItemImageKey != null)
								{
									//one child item per data set
									for (int i = 0; i < DataSets.length; i++)
									{
										if (DataSets[i] != null)
										{
											// When there is no text key, ValuePath keeps the value
											// from the previous data set; the image is reset for
											// each set.
											ValuePath = ItemTextKey != null ? ((String)DataSets[i].attributes.get(ItemTextKey.toLowerCase())): ValuePath;
											ValueImage = ItemImageKey != null ? m_DetailScreen.loadImage((String)DataSets[i].attributes.get(ItemImageKey.toLowerCase())): null;
										}

										if (ValuePath == null &&
												ItemTextKey != null &&
												m_ScreenParams != null &&
												m_ScreenParams.containsKey(ItemTextKey) &&
												(ParamEntry = (KeyValuePair)m_ScreenParams.get(ItemTextKey)).type == 4 && ParamEntry.value != null)
										{
											ValuePath = (String)ParamEntry.value;
										}
										if (ValueImage == null &&
												ItemImageKey != null &&
												m_ScreenParams != null &&
												m_ScreenParams.containsKey(ItemImageKey) &&
												(ParamEntry = (KeyValuePair)m_ScreenParams.get(ItemImageKey)).type == 4 && ParamEntry.value != null)
										{
											ValueImage = m_DetailScreen.loadImage((String)ParamEntry.value);
										}
										if (ValueImage == null && DataSets[i] != null)
										{
											ValueImage = DataSets[i].getImage(false);
										}

										// Each data set with text or an image gets a copy of the
										// item that carries that set as its source. A null text
										// becomes "" before it is set as the label. Only the first
										// set's child can take the selecteditem focus.
										if (ValuePath != null && ValuePath.length() > 0 || ValueImage != null)
										{
											ConfirmDialog DynamicChild = DynamicItem.duplicate();
											DynamicChild.dataSource = DataSets[i];
											DynamicItem.addChild(DynamicChild);
											if (ValuePath == null) ValuePath = "";
											DynamicChild.setLabel(ValuePath);
											DynamicChild.setImage(ValueImage);
											DynamicChild.setActive(true);
											DynamicChild.index = (short)getItemCount();
											appendItem(DynamicChild);
											if (m_SelectedName != null && i == 0 && m_PendingFocusItem == null && m_SelectedName.equals(DynamicChild.name))
											{
												m_PendingFocusItem = DynamicChild;
											}
										}
									}
									// After the children are created the template item is not a
									// focus candidate itself.
									DynamicItem = null;
								}
							}
							if (DynamicItem != null && m_SelectedName != null && m_PendingFocusItem == null && m_SelectedName.equals(DynamicItem.name))
							{
								m_PendingFocusItem = DynamicItem;
							}
						}
					}
				}
			}
			// This runs after every branch, so an item named by selecteditem and shown takes the
			// pending focus even over one marked earlier in the pass, such as an empty location item.
			if (LoadValue && m_SelectedName != null && m_SelectedName.equals(Item.name) && getItem(Item.index) == Item)
			{
				m_PendingFocusItem = Item;
			}
		}
	}

	/**
	 * Closes an open select list: with no item given, the current selection is kept, and the
	 * chosen option's text and image become the select item's label. The form is then rebuilt with
	 * layoutItems(false), so other items keep their edited values. Commands are added again, with
	 * command 6 when none exist. m_OpenSelectItem is cleared last because setFocus still needs it.
	 */
	private void finishAction(ConfirmDialog SelectedItem)
	{
		if (m_OpenSelectItem != null)
		{
			if (SelectedItem == null)
			{
				SelectedItem = m_OpenSelectItem.selected;
			}
			if (SelectedItem != null)
			{
				m_OpenSelectItem.setLabel(SelectedItem.getText());
				m_OpenSelectItem.setImage(SelectedItem.getImage());
				m_OpenSelectItem.selected = SelectedItem;
			}
		}

		removeAllItems();
		layoutItems(false);
		removeAllCommands();

		int MenuItemCount = 0;
		if (m_RightMenuItems != null)
		{
			for (int i = 0; i < m_RightMenuItems.length; i++)
			{
				if (m_RightMenuItems[i] != null)
				{
					if (m_RightMenuItems[i].action.type == /*ACTION_BACK*/1)
					{
						addCommand(6);
					}
					else
					{
						addMenuItem(m_RightMenuItems[i]);
					}
					MenuItemCount++;
				}
			}
		}
		if (MenuItemCount <= 0)
		{
			addCommand(6);
		}

		updateCommands();
		setFocus(m_OpenSelectItem, false);
		updateLayout();
		redraw();

		super.onClose();
		m_OpenSelectItem = null;
	}

	/**
	 * Lays out image and text as one block centered in the header. LabelRight first holds the
	 * block width: 2, plus the image width, plus the first line's text width, limited to width -
	 * 2. SubtitleXPos is (width - LabelRight) / 2, because - binds tighter than >>. For example,
	 * width 240, a 16-wide image and 100-wide text give 118 and a left edge of 61.
	 */
	protected final void paintSubtitle(Graphics g)
	{
		int PosX = 0;
		int PosY = 0;
		g.drawLine(PosX + 0,
					PosY,
					PosX + width,
					PosY);

		int LabelLeft = PosX + 0;
		int LabelStartPos = PosY + (headerHeight >> 1);

		int LabelRight = LabelLeft + 2;
		if (m_SubtitleImage != null)
		{
			LabelRight += m_SubtitleImage.getWidth();
		}

		int MaxWidth = width - (LabelLeft + LabelRight);
		TextBlock SubtitleText = null;
		if (m_Subtitle != null)
		{
			SubtitleText = DisplayHelper.wrapText(m_Subtitle, m_Font, 1, MaxWidth);
			LabelRight += m_Font.stringWidth(SubtitleText.getText(false));
		}
		if (LabelRight > width)
		{
			LabelRight = width - 2;
		}
		int SubtitleXPos = width - LabelRight >> 1;//Get left position

		// Centered alignment with no text or wrapped text draws only the image at the center.
		// Centered alignment with single-line text falls to the last branch, like right alignment:
		// text on the left, image on the right.
		if (m_SubtitleAlignment == -1 && (SubtitleText == null || SubtitleText.isSingleLine() == false))
		{
			if (m_SubtitleImage != null)
			{
				g.drawImage(m_SubtitleImage, width/2, LabelStartPos, g.VCENTER | g.HCENTER);
			}
		}
		else if (m_SubtitleAlignment == 0)
		{
			if (m_SubtitleImage != null)
			{
				g.drawImage(m_SubtitleImage, SubtitleXPos, LabelStartPos, g.VCENTER | g.LEFT);
			}
			if (SubtitleText != null)
			{
				SubtitleText.draw(g, m_Font, SubtitleXPos + LabelRight, LabelStartPos - (m_Font.height >> 1), g.TOP | g.RIGHT);
			}
		}
		else
		{
			if (m_SubtitleImage != null)
			{
				g.drawImage(m_SubtitleImage, SubtitleXPos + LabelRight, LabelStartPos, g.VCENTER | g.RIGHT);
			}
			if (SubtitleText != null)
			{
				SubtitleText.draw(g, m_Font, SubtitleXPos, LabelStartPos - (m_Font.height >> 1), g.TOP | g.LEFT);
			}
		}
	}


	/**
	 * While options are shown, back only returns to the form. Otherwise the screen is left, the
	 * parent is refreshed and the timer is stopped.
	 */
	protected final void goBack()
	{
		if (m_OpenSelectItem != null)
		{
			finishAction(null);
		}
		else
		{
			super.goBack();
			m_DetailScreen.refresh();
			Timers.cancel(m_ScreenTimer);
			m_ScreenTimer = null;
		}
	}

	/**
	 * Acts only when list index 1 has focus: it closes open options, refreshes the parent and
	 * moves the list to index 1. It always returns false, whatever the key code.
	 */
	public final boolean handleAction(int keyCode)
	{
		if (focusIndex == 1)
		{
			if (m_OpenSelectItem != null)
			{
				finishAction(null);
			}
			m_DetailScreen.refresh();
			listView.relocate(1);
		}
		return false;
	}
}
