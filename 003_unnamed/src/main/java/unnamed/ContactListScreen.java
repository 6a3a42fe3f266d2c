/*
 * Shows one account's contact list as a singleton per screen id. It stacks a header list (optional
 * engine menu, own item, status menu), then either the contact menu or an empty-state panel, then
 * a filter field. Changes are deferred: requestRefresh only sets pendingRefresh, and paint calls
 * refresh, which rebuilds the contacts vector from the account or the filter text, swaps the
 * middle panel and restores the previous selection by key. The contact menu receives this screen
 * when it is constructed. Selection either opens a chat, after permission checks, or collapses or
 * expands a group.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ContactListScreen extends MenuScreen implements ListListener, ContactListener {

    /**
     * One screen per screen id, created lazily by getInstance; a screenId outside 0 to
     * Device.getScreenCount() - 1 falls outside the array.
     */
    private static ContactListScreen[] instances = new ContactListScreen[Device.getScreenCount()];
    private ContactItem ownItem;
    /**
     * Mixed Contact and ContactGroup elements whose positions match the contact menu's indexes;
     * null before the first rebuild and after resetState.
     */
    private Vector contacts;
    private ContactMenu contactMenu;
    private FilterField filterField;
    private PreviewPanel previewPanel;
    /**
     * Reused items that setItemState rebinds to whichever element is being drawn, instead of one
     * item per contact.
     */
    private ContactItem topItem;
    private ContactItem bottomItem;
    private boolean showOffline;
    private boolean showGroups;
    private boolean displayCarousel;
    /**
     * Set by requestRefresh and consumed by refresh, so several events before one paint cause a
     * single rebuild.
     */
    private boolean pendingRefresh;
    
    public static ContactListScreen getInstance(int screenId) {
        if (instances[screenId] == null) {
            instances[screenId] = new ContactListScreen(screenId);
        }
        
        return instances[screenId];
    }
    
    private ContactListScreen(int screenId) {
        // The right command carries the action string "Select", the same string handleCommand
        // compares against.
        super(screenId, new Layout(new MenuCommand(Strings.get(screenId, Strings.OK_COMMAND), new ContactMenuProvider(4, screenId)), new MenuCommand(Strings.get(Strings.SELECT_COMMAND), new ActionCommand("Select"))));
        this.pendingRefresh = false;
        this.displayCarousel = Device.getBoolean("DisplayUserCarousel", true);
        this.ownItem = new ContactItem(screenId, 3);
        // In compact mode the first slot is null and getRightItem supplies the overlay instead of
        // the engine menu.
        this.menuList.setItems(new Sprite[] {compact ? null : Engine.getInstance().getMenu(), this.ownItem, StatusMenu.getInstance(screenId)});
        this.previewPanel = new PreviewPanel(screenId);
        this.previewPanel.setText(Strings.get(screenId, Strings.NO_CONTACTS_TEXT));
        this.previewPanel.setFont(Constants.defaultFont);
        this.previewPanel.setAlign(0);
        this.previewPanel.setMargin(0, 0);
        // This panel only becomes visible through emptyPanel, which refresh swaps in when no
        // contacts are listed; its text is replaced there.
        this.previewPanel.placeholder = true;
        this.previewPanel.setPadding(4, 4, 4, 4);
        this.emptyPanel.setItems(new Sprite[] {this.previewPanel});
        this.topItem = new ContactItem(screenId, 0);
        this.bottomItem = new ContactItem(screenId, 0);
        this.contactMenu = new ContactMenu(this, new Task(screenId, 1));
        this.contactMenu.setMenuType(2);
        // The filter length comes from the "usernameCapacity" device setting, 64 characters when
        // unset.
        this.filterField = new FilterField(screenId, Device.getInt(screenId, "usernameCapacity", 64), this);
        this.filterPanel.setTask(new Task(screenId, 2));
        this.filterPanel.setItems(new Sprite[]{this.filterField});
    }
    
    /**
     * requestRefresh(false) only marks a refresh as pending. The rebuild itself runs in refresh
     * on the next paint.
     */
    public final void refreshOnEnter() {
        this.requestRefresh(false);
        this.setCurrent(this.menuList);
        // With at least one chat, focus moves on from the first header item; otherwise the own
        // item is selected and queued draws are cancelled.
        if (ChatManager.getInstance().getContactCount(this.accountId) > 0) {
            this.menuList.focusNext();
        } else {
            this.ownItem.setSelected(true);
            this.menuList.cancelDraws();
        }
        this.menu.invalidate();
    }
    
    public final void resetState() {
        // Dropping the vector makes the next rebuild treat the list as a first load.
        this.contacts = null;
        this.contactMenu.resetSelection();
        this.filterField.setText("");
        this.filterField.clear();
    }
    
    public final Object getSelectedContact() {
        int index = this.contactMenu.getSelectedIndex();
        Object selected = null;
        // Returns null for a negative index, an unbuilt list or an empty list, so callers such as
        // refresh can test for null alone.
        if (index >= 0 && this.contacts != null && this.contacts.size() > 0) {
            selected = this.contacts.elementAt(index);
        }
        return selected;
    }
    
    public final int getContactCount() {
        return this.contacts != null ? this.contacts.size() : 0;
    }
    
    public final boolean handleSelect(int itemIdx) {
        // Expects refresh to have built contacts, and itemIdx must be a valid index into that
        // vector.
        if (this.contacts.size() > 0) {
            Object selected = this.contacts.elementAt(itemIdx);
            if (selected instanceof Contact) {
                // In carousel mode, selecting a contact toggles the top item instead of opening a
                // chat; selecting it again, expanded, opens the chat.
                if (this.displayCarousel && !this.topItem.isExpanded()) {
                    return this.topItem.toggleExpanded();
                }
                Contact contact = (Contact) selected;
                // A contact whose focused field is set skips both permission checks below.
                if (!ChatManager.isEnabled(this.accountId) && contact.focused == null) {
                    Hashtable params = new Hashtable();
                    params.put("title", Strings.get(this.accountId, Strings.ALERT_TITLE));
                    String text = Strings.get(this.accountId, Strings.NOT_ENABLED_TEXT);
                    // the first '%' is replaced by a localized value
                    if (text.indexOf('%') != -1) {
                        // Only the first '%' is replaced: "a%b%" becomes "a", the localized value,
                        // then "b%".
                        text = text.substring(0, text.indexOf('%')) + Strings.get(this.accountId, 5, false)
                                + text.substring(text.indexOf('%') + 1, text.length());
                    }
                    params.put("text", text);
                    DialogManager.getInstance().showDialog(this.accountId, 16, true, params);
                    // Returning false tells the caller the selection did not open anything.
                    return false;
                }
                if (!ChatManager.isAllowed(contact, this.accountId) && contact.focused == null) {
                    Hashtable params = new Hashtable();
                    params.put("title", Strings.get(this.accountId, Strings.ALERT_TITLE));
                    params.put("text", Strings.get(this.accountId, Strings.NOT_ALLOWED_TEXT));
                    DialogManager.getInstance().showDialog(this.accountId, 16, true, params);
                    return false;
                }
                ChatManager chatManager = ChatManager.getInstance();
                // Passes on the action that ChatManager builds from the contact id and account id.
                chatManager.open(ChatManager.getAction(contact.id, this.accountId), this.accountId);
            } else {
                ContactGroup group = (ContactGroup) selected;
                // The collapsed flag flips only when toggle returns a positive number, and the
                // forced refresh then rebuilds the vector under the new state.
                if (group.toggle(this.showOffline) > 0) {
                    group.collapsed = !group.collapsed;
                    this.refresh(true);
                    return true;
                }
            }
        }
        return false;
    }
    
    public final Sprite getTopSprite() {
        return this.topItem;
    }
    
    public final Sprite getBottomSprite() {
        return this.bottomItem;
    }
    
    /**
     * Binds the element at itemIdx to the top item or the bottom item. A group is bound through
     * bindGroup.
     */
    public final void setItemState(int itemIdx, boolean top) {
        ContactItem item = top ? this.topItem : this.bottomItem;
        // Any element that is not a Contact is cast to ContactGroup.
        Object selected = this.contacts.elementAt(itemIdx);
        if (selected instanceof Contact) {
            item.bindContact((Contact) selected, top);
            return;
        }
        item.bindGroup((ContactGroup) selected);
    }
    
    public final void onShow(Screen previous, boolean pushed, int mode) {
        // Display settings are reread every time the screen is shown, so the next rebuild uses the
        // current offline and group choices.
        this.showOffline = Engine.getInstance().getContact(this.accountId).showOffline;
        ContactSettings settings = Engine.getInstance().getContact(this.accountId);
        this.showGroups = settings.groupsEnabled && settings.hasGroups();
        // refresh(false) here rebuilds only if an event was postponed while the screen was hidden.
        if (pushed && (mode == 0 || mode == 1) || (previous instanceof PopupScreen)) {
            this.refresh(false);
            StatusMenu.getInstance(this.accountId).setActive(false);
            this.menu.invalidate();
        }
        // Pending dialogs are updated on a fresh push, on mode 2 without an overlay, on mode 3, or
        // when returning from a popup.
        if ((pushed && mode == 0) || (mode == 2 && !ScreenManager.getInstance().isOverlayShowing()) || mode == 3 || (previous instanceof PopupScreen)) {
            DialogManager.getInstance().update(this.accountId);
        }
    }
    
    public final boolean isCurrent() {
        return this.equals(ScreenManager.getInstance().getCurrentScreen());
    }
    
    /**
     * Rebuilds only when a refresh is pending or forceRefresh is true. The flag is cleared before
     * the work starts, so a requestRefresh call made during the rebuild stays pending for the next
     * paint.
     */
    public final void refresh(boolean forceRefresh) {
        boolean pending = this.pendingRefresh;
        this.pendingRefresh = false;
        if (pending || forceRefresh) {
            Log.write("********************REFRESHING*********************", 2);
            this.ownItem.setText(Engine.getInstance().getAccount(this.accountId).roster.getName(), true);
            Object selectedContact = this.getSelectedContact();
            String selectedKey = null;
            String groupAbove = null;
            boolean isGroup = false;
            boolean expanded = false;
            int focusIndex = 0;
            int topIndex = 0;
            // Read before the rebuild so an expanded top item can be put back at the same carousel
            // position.
            int carouselIndex = this.topItem.getCarouselIndex();
            // Selection is captured only while the contact menu has focus. The key is the group
            // name or the contact id, because the vector is replaced below.
            if (selectedContact != null && this.current.equals(this.contactMenu)) {
                focusIndex = this.contactMenu.getSelectedIndex();
                topIndex = this.contactMenu.getTopIndex();
                isGroup = selectedContact instanceof ContactGroup;
                if (isGroup) {
                    ContactGroup group = (ContactGroup) selectedContact;
                    selectedKey = group.name;
                } else {
                    Contact contact = (Contact) selectedContact;
                    selectedKey = contact.id;
                    if (this.showGroups) {
                        // remember the group above the selected contact
                        int groupIdx = focusIndex;
                        // Walks upward from the selection: with the selection at 5 and the nearest
                        // group at 2, groupAbove takes the name of element 2.
                        while (groupIdx > 0) {
                            --groupIdx;
                            if (this.contacts.elementAt(groupIdx) instanceof ContactGroup) {
                                ContactGroup group = (ContactGroup) this.contacts.elementAt(groupIdx);
                                groupAbove = group.name;
                                break;
                            }
                        }
                    }
                    expanded = this.topItem.isExpanded();
                }
            }
            String filterText = this.filterField.getText();
            Log.write("////////////////////// CONTACT-LIST FILTERING //////////////////////", 2);
            // Measured before contacts is replaced, so it describes the previous state.
            boolean firstLoad = this.contacts == null || this.contacts.size() == 0;
            Account account = Engine.getInstance().getAccount(this.accountId);
            Vector filtered;
            if (filterText.equals("")) {
                // Without a filter, the account supplies the list, including groups when
                // showGroups is set.
                filtered = account.getContacts(this.showOffline, this.showGroups);
            } else {
                // match the filter against the nickname, or the contact id when there is none
                String needle = filterText.toLowerCase();
                // With a filter, groups are left out and only Contacts are matched, so the vector
                // holds no ContactGroup.
                Vector all = account.roster.getContacts(this.showOffline, false);
                filtered = new Vector();
                for (int i = 0; i < all.size(); i++) {
                    Contact contact = (Contact) all.elementAt(i);
                    String label = contact.nickname;
                    if (label == null || "".equals(label)) {
                        label = contact.id;
                    }
                    // Both sides are lowercased: the filter "Ann" matches the nickname "joanna".
                    if (label.toLowerCase().indexOf(needle) != -1) {
                        filtered.addElement(contact);
                    }
                }
            }
            this.contacts = filtered;
            // The roster total separates "no contacts at all" from "none visible" for the empty
            // message below.
            int contactCount = Engine.getInstance().getAccount(this.accountId).roster.getCount();
            boolean isEmpty = this.contacts == null || this.contacts.size() == 0;
            boolean ownExpanded = this.ownItem.isExpanded();
            boolean isFiltered = filterText != null && !filterText.equals("");
            if (!isEmpty) {
                this.contactMenu.setTopIndex(0);
                this.contactMenu.invalidate();
                boolean contactSelected = this.contactMenu.equals(this.current);
                // On a first load without contact focus, focus stays in the header list; both
                // branches install the same three panels.
                if (firstLoad && !contactSelected) {
                    this.menu.setItems(new Sprite[]{this.menuList, this.contactMenu, this.filterPanel});
                    this.setCurrent(this.menuList);
                    if (!isFiltered && ChatManager.getInstance().getContactCount(this.accountId) < 1) {
                        // Reapplies the own item's previous expanded state after the focus change.
                        this.ownItem.setExpanded(ownExpanded);
                    }
                } else {
                    this.menu.setItems(new Sprite[]{this.menuList, this.contactMenu, this.filterPanel});
                    if (contactSelected) {
                        this.setCurrent(this.contactMenu);
                    } else {
                        this.setCurrent(this.menuList);
                        if (!isFiltered && ChatManager.getInstance().getContactCount(this.accountId) < 1) {
                            this.ownItem.setExpanded(ownExpanded);
                        }
                    }
                }
                this.menu.invalidate();
                // Selection starts at 0 and is moved to the remembered element further down.
                this.contactMenu.setSelectedIndex(0);
            } else {
                boolean listSelected = this.menuList.equals(this.current);
                // With no contacts, emptyPanel takes the contact menu's place in the stack.
                this.menu.setItems(new Sprite[]{this.menuList, this.emptyPanel, this.filterPanel});
                if (listSelected) {
                    this.setCurrent(this.menuList);
                    this.menuList.setFocused(listSelected);
                    if (!isFiltered && ChatManager.getInstance().getContactCount(this.accountId) < 1) {
                        this.ownItem.setExpanded(ownExpanded);
                    }
                } else {
                    this.setCurrent(this.menuList);
                    this.menuList.setFocused(true);
                    if (!isFiltered && ChatManager.getInstance().getContactCount(this.accountId) < 1) {
                        // Focus arriving from elsewhere onto an empty list, with no filter and no
                        // chats, expands the own item.
                        this.ownItem.setExpanded(true);
                    }
                }
                this.menu.invalidate();
                if (!this.filterField.hasText()) {
                    // With nothing listed and no filter text, the right command is dropped.
                    this.layout.rightCommand = null;
                }
                // No filter and an empty roster shows NO_CONTACTS_TEXT; no filter with a non-empty
                // roster shows NO_VISIBLE_CONTACTS_TEXT; any filter text shows NO_MATCHES_TEXT.
                if (filterText.equals("")) {
                    if (contactCount == 0) {
                        this.previewPanel.setText(Strings.get(this.accountId, Strings.NO_CONTACTS_TEXT) + ".");
                    } else {
                        this.previewPanel.setText(Strings.get(this.accountId, Strings.NO_VISIBLE_CONTACTS_TEXT) + ".");
                    }
                } else {
                    this.previewPanel.setText(Strings.get(this.accountId, Strings.NO_MATCHES_TEXT) + ".");
                }
                this.previewPanel.invalidate();
            }
            // restore the previous selection
            if (this.contacts.size() > 0 && selectedKey != null && this.current.equals(this.contactMenu)) {
                int index;
                if (this.showGroups) {
                    if (isGroup) {
                        index = this.indexOfContact(selectedKey, true);
                    } else {
                        index = this.indexOfContact(selectedKey, false);
                        if (index < 0 && groupAbove != null) {
                            index = this.indexOfContact(groupAbove, true);
                        }
                    }
                } else {
                    index = this.indexOfContact(selectedKey, false);
                }
                if (index >= 0) {
                    this.contactMenu.setSelectedIndex(index);
                    // The old scroll position is kept only when the element landed at the same
                    // index; otherwise it stays at the top index of 0 set above.
                    if (index == focusIndex) {
                        this.contactMenu.setTopIndex(topIndex);
                    }
                    // An expanded top item on a selected contact is expanded again at its
                    // remembered carousel index.
                    if (expanded) {
                        this.topItem.setExpanded(true);
                        this.topItem.setCarouselIndex(carouselIndex);
                    }
                }
            }
            
        }
    }
    
    /**
     * With groups true, compares key to group names; otherwise compares it to contact ids.
     * Returns the first matching index, or -1.
     */
    private int indexOfContact(String key, boolean groups) {
        int count = this.contacts.size();
        for (int i = 0; i < count; i++) {
            Object contact = this.contacts.elementAt(i);
            if (groups) {
                if (contact instanceof ContactGroup && ((ContactGroup) contact).name.equals(key)) {
                    return i;
                }
            } else if (contact instanceof Contact && ((Contact) contact).id.equals(key)) {
                return i;
            }
        }
        return -1;
    }
    
    public final void requestRefresh(boolean forceRefresh) {
        // When forced and this screen is current, a menu repaint is requested, so paint runs the
        // rebuild at once; otherwise the flag waits for a later paint.
        if (forceRefresh && this.isCurrent()) {
            this.pendingRefresh = true;
            ScreenManager.getInstance().requestMenuRepaint();
            return;
        }
        this.pendingRefresh = true;
        Log.write("****************************** ContactList-EVENT POSTPONED *****************************", 2);
    }
    
    public final boolean handleKeyPress(int keyCode) {
        // The filter field sees keys first; when it consumes one and contacts remain, focus jumps
        // to the contact menu. contacts must already be built.
        if (this.filterField.handleKeyPress(keyCode)) {
            if (this.contacts.size() > 0) {
                this.setCurrent(this.contactMenu);
                this.menu.invalidate();
            }
            return true;
        }
        return super.handleKeyPress(keyCode);
    }
    
    public final boolean handleKeyRelease(int keyCode) {
        if (this.filterField.handleKeyRelease(keyCode)) {
            if (this.contacts.size() > 0) {
                this.setCurrent(this.contactMenu);
                this.menu.invalidate();
            }
            return true;
        }
        return super.handleKeyRelease(keyCode);
    }
    
    public final void paint(Graphics g) {
        // Runs any postponed rebuild right before drawing, so layout and items are current for
        // super.paint.
        this.refresh(false);
        super.paint(g);
    }
    
    public final void handleCommand(Object command) {
        // "Select" goes first to a visible own item, then to a visible status menu, and only then
        // to the selected contact or group.
        if (command.equals("Select")) {
            if (this.ownItem.visible) {
                this.ownItem.toggleExpanded();
                return;
            }
            if (StatusMenu.getInstance(this.accountId).visible) {
                StatusMenu.getInstance(this.accountId).toggleExpanded();
                return;
            }
            int index = this.contactMenu.getSelectedIndex();
            if (index >= 0 && this.contacts != null && this.contacts.size() > 0) {
                this.handleSelect(index);
                return;
            }
        }
    }
    
    public final MenuItem getLeftItem() {
        // The engine menu occupies the left slot only outside compact mode; in compact mode the
        // overlay's focusable takes the right slot instead.
        return this.compact ? null : Engine.getInstance().getMenu();
    }
    
    public final Focusable getRightItem() {
        return this.compact ? Engine.getInstance().getOverlay().getFocusable() : null;
    }
}
