/*
 * Main menu that, each time it is shown, builds seven icon items and two or three soft keys, and
 * routes selections to the owning screen. Items are stored in menuItems at the index of their
 * MENU_ constant; that value is also given to each item and matched in onMenuAction. The on-screen
 * order is set separately by the addItem calls. The inbox item's icon is swapped by
 * updateInboxIcon on resume and refresh. hasNewMail remembers which icon is showing, so images
 * load only on a change.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen2
{	

    /**
     * These values index menuItems, are passed to each GpsLocationItem and are the result codes
     * onMenuAction switches on. Changing one means keeping all three uses in step.
     */
    private static final int MENU_POI = 2;
    private static final int MENU_INBOX = 5;
    private static final int MENU_LOCATION = 1;
    private static final int MENU_ADDRESS_BOOK = 4;
    private static final int MENU_ROUTE = 0;
    private static final int MENU_UPGRADE = 3;
    private static final int MENU_PREFS = 6;
    /**
     * Cast from the constructor's parent, so that parent must be an OwnerScreen.
     */
    private OwnerScreen owner;
    private GpsLocationItem[] menuItems;
    private MenuItem[] softKeys;
    /**
     * True while the inbox item shows the new-mail icon; onShow resets it because the items are
     * rebuilt with the plain icon.
     */
    private boolean hasNewMail;

    public MainMenuScreen(int id, BaseScreen3 parent)
    {
	super(id, Tuning.appName, 2);
	owner = (OwnerScreen) parent;
	return;
    }

    public final void onShow()
    {
	super.onShow();

        super.resetItems();
	
	// Everything is rebuilt on every show, discarding the previous items and soft keys.
	// updateInboxIcon needs this to have run first.
	menuItems = new GpsLocationItem[7];
        hasNewMail = false;

        Image img = ImageLoader.load("/i/general/plan_route.png", false);
        GpsLocationItem option;
        
        option = new GpsLocationItem(this, MENU_ROUTE);
        option.setBounds(1, 0, 0, 0);
        option.setContent(img, 444, 0);
        menuItems[MENU_ROUTE] = option;

        img = ImageLoader.load("/i/general/my_location.png", true);

        option = new GpsLocationItem(this, MENU_LOCATION);
        option.setBounds(1, 0, 0, 0);
        option.setContent(img, 442, 0);
        menuItems[MENU_LOCATION] = option;

        img = ImageLoader.load("/i/general/poi.png", true);

        option = new GpsLocationItem(this, MENU_POI);
        option.setBounds(1, 0, 0, 0);
        option.setContent(img, 499, 0);
        menuItems[MENU_POI] = option;

        img = ImageLoader.load("/i/general/address_book.png", true);

        option = new GpsLocationItem(this, MENU_ADDRESS_BOOK);
        option.setBounds(1, 0, 0, 0);
        option.setContent(img, 445, 0);
        menuItems[MENU_ADDRESS_BOOK] = option;

        img = ImageLoader.load("/i/general/inbox.png", true);

        option = new GpsLocationItem(this, MENU_INBOX);
        option.setBounds(1, 0, 0, 0);
        option.setContent(img, 481, 0);
        menuItems[MENU_INBOX] = option;

        img = ImageLoader.load("/i/general/preferences.png", true);

        option = new GpsLocationItem(this, MENU_PREFS);
        option.setBounds(1, 0, 0, 0);
        option.setContent(img, 500, 0);
        menuItems[MENU_PREFS] = option;

        img = ImageLoader.load("/i/general/upgrade.png", true);

        option = new GpsLocationItem(this, MENU_UPGRADE);
        option.setBounds(1, 0, 0, 0);
        option.setContent(img, 495, 0);
        menuItems[MENU_UPGRADE] = option;
	
        // Display order differs from array order: location, POI, route, upgrade, address book,
        // inbox, preferences.
        addItem(menuItems[MENU_LOCATION]);
        addItem(menuItems[MENU_POI]);
        addItem(menuItems[MENU_ROUTE]);
        addItem(menuItems[MENU_UPGRADE]);
        addItem(menuItems[MENU_ADDRESS_BOOK]);
        addItem(menuItems[MENU_INBOX]);
        addItem(menuItems[MENU_PREFS]);

	// The third slot stays null unless payment is enabled. onSoftKey matches by reference, so an
	// empty slot never matches a pressed key.
	softKeys = new MenuItem[3];
        setSoftKeyMode(11);

        softKeys[0] = new MenuItem((short) 546);
        addSoftKey(softKeys[0]);

        softKeys[1] = new MenuItem((short) 343);
        addSoftKey(softKeys[1]);

        if (isPaymentEnabled()) {
            softKeys[2] = new MenuItem((short) 381, 0, -97);
            addSoftKey(softKeys[2]);
        } else {
            setSoftKeyMode(0);
        }
	return;
    }

    public final void onResume()
    {
	// Sets the inherited resumed flag and syncs the inbox icon, without the layout update that
	// onRefresh also does.
	resumed = true;
	updateInboxIcon();
	return;
    }

    /**
     * Finds the pressed key's slot by reference. Slot 0 shows view 100, slot 1 shows page 1, and
     * slot 2 or any unknown key goes to the base class.
     */
    public final void onSoftKey(MenuItem action)
    {	// Parse the triggered action and perform associated behavior
        int index = -1;
        int key;

	for (key = 0; key < softKeys.length; key++) {
            if (action == softKeys[key]) {
		index = key;
                
		break;
            }
	}
	switch (index) {
            case 0:
		navigator.show(100, 0);
                
		break;
            case 1:
		navigator.showPage(1);
                
		break;
            default:
		super.onSoftKey(action);
                
		break;
        }
    }

    protected final void onMenuAction(ConfirmDialog result)
    {
	// Parse the selected action and perform associated behavior
	switch (result.result) {
            case MENU_LOCATION:
                owner.refreshLocation();
                break;
            case MENU_POI:
                owner.openPoi();
                break;
            case MENU_ROUTE:
                owner.openRoute();
                break;
            case MENU_INBOX:
                owner.openInbox();
                break;
            case MENU_ADDRESS_BOOK:
                owner.openAddressBook();
                break;
            case MENU_PREFS:
                owner.openPreferences();
                break;
            // Upgrade and any unknown result do nothing here.
            case MENU_UPGRADE:
            default:
                break;
        }
    }

    public final void onRefresh()
    {
	updateInboxIcon();
	updateLayout();
    }

    /**
     * Loads an image only when the mail state differs from hasNewMail. With new messages and the
     * plain icon showing, it switches to inbox_new.png; with none and the new icon showing, it
     * switches back. Otherwise it does nothing.
     */
    private final void updateInboxIcon()
    {	// Update the inbox icon based on whether we have new mail
        Image img = null;
        final boolean hasMail;

	// hasMail is assigned inside the first test so the second test can reuse it without asking
	// RecordIndex again.
	if ((hasMail = RecordIndex.hasNewMessages()) && !hasNewMail) {
            img = ImageLoader.load("/i/general/inbox_new.png", true);
            menuItems[MENU_INBOX].setIcon(img, true);
            hasNewMail = true;
	}

	if (!hasMail && hasNewMail) {
            img = ImageLoader.load("/i/general/inbox.png", true);
            menuItems[MENU_INBOX].setIcon(img, true);
            hasNewMail = false;
	}
	return;

    }

    protected final void onExit()
    {
	navigator.exit();
    }

    protected final void onLayout(int width, int height)
    {
        super.onLayout(width, height);
    }
}
