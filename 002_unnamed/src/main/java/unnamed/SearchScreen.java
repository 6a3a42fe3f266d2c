package unnamed;

import javax.microedition.lcdui.Image;

public final class SearchScreen extends BaseScreen2
{
    /**
     * The MODE_* values index both menuItems and softKeys. They also serve as item ids in
     * onMenuAction.
     */
    private static final int MODE_SEARCH_TYPE = 1;
    private static final int MODE_TEXT_SEARCH = 0;
    private static final int MODE_SEARCH_QUERY = 2;
    private static final int MODE_ACTION = 3;
    private RouteView dataSource;	
    private SearchNavigator searchNavigator;	
    private GpsLocationItem[] menuItems;
    private MenuItem[] softKeys;

    public SearchScreen(int code, BaseScreen3 thisParent)
    {
	super(code, Messages.get(161), 2);
	dataSource = (RouteView) thisParent;
	scrollOffset = 0;
	focusIndex = 0;
	return;
    }

    public final void onShow()
    {
	super.onShow();
	super.resetItems();
	searchNavigator = new SearchNavigator(this, null);
	SearchNavigator.attach(searchNavigator, this);
		
	// Initialize the screen items
	menuItems = new GpsLocationItem [4];
        TextBoxItem option;
        
        // The query item is a TextBoxItem. onSoftKey and onMenuAction cast it back to read its
        // query.
        option = new TextBoxItem(this, MODE_SEARCH_QUERY, 2);
        option.setBounds(1, 0, 0, 0);
	option.setText(Messages.getText(196), 0);
	option.indent += 7;
	menuItems[MODE_SEARCH_QUERY] = option;		
		
        GpsLocationItem searchType;
        
        searchType = new GpsLocationItem(this, MODE_ACTION);
        searchType.setBounds(1, 0, 0, 0);
        searchType.indent = 7;
        searchType.rows++;
        searchType.setValue(358, 0, -1);
        // Two fifths of the screen height. For example, a height of 100 gives (100 << 1) / 5 = 40.
        searchType.setWidthAndAlignment((((Action) this).height << 1) / 5, -1);
        menuItems[MODE_ACTION] = searchType;
		
        GpsLocationItem searchName;
        
        searchName = new GpsLocationItem(this, MODE_SEARCH_TYPE);
        searchName.setBounds(1, 0, 0, 0);
        searchName.indent = 7;
        menuItems[MODE_SEARCH_TYPE] = searchName;
		
        GpsLocationItem searchAddress;
        
        searchAddress = new GpsLocationItem(this, MODE_TEXT_SEARCH);
        searchAddress.setBounds(1, 0, 0, 0);
        menuItems[MODE_TEXT_SEARCH] = searchAddress;
		
	setItems(menuItems);
		
	// Initialize the soft keys for searching
	softKeys = new MenuItem[3];
	softKeys[MODE_TEXT_SEARCH] = new MenuItem((short) 358, 9);
	softKeys[MODE_SEARCH_TYPE] = new MenuItem((short) 389);
				
	// Register all soft keys for the screen
	int regKeys;
	for (setSoftKeyMode(6), regKeys = 0; regKeys < softKeys.length; regKeys++) {
            if (softKeys[regKeys] != null) {
                addSoftKey(softKeys[regKeys]);
            }
        }
	setSoftKeyMode(9);
	setSoftKeyMode(8);
	setSoftKeyMode(11);
	setSoftKeyMode(0);
		
	return;
    }

    private final void refreshResults()
    {	// Update images/data for new search results
		
	// Load the search icon
	ImageLoader.load("/i/general/search.png");
        Image icon = null;
        String label = null;
        String content = null;
        ConfirmDialog entry;
        Image bodyIcon;
        String bodyText;
		
	// Get the updated list data and apply it to the item
	dataSource.reset();
	// The type row shows the data source's icon and title. The text-search row shows the entry at
	// the data source's cursor.
	entry = menuItems[MODE_SEARCH_TYPE];	// Search type
	bodyIcon = dataSource.getIcon();
	bodyText = dataSource.getTitle();
	entry.setIcon(bodyIcon, true);
	entry.setText(bodyText);		
		
	// Update the entry for the current selection
	entry = menuItems[MODE_TEXT_SEARCH];
	bodyIcon = dataSource.getLabel(dataSource.getCursor());
	bodyText = RouteView.describe(dataSource.getCursor());
	entry.setIcon(bodyIcon, true);
	entry.setText(bodyText);		
		
	// Signal a modification so the scrollview re-renders
	super.refreshContent();
	return;
    }

    public final void onStart()
    {
	super.onStart();
	// the host starts a screen before it shows it, and the items are made when it is shown
	if (menuItems == null) {
            onShow();
	}
        GpsLocationItem input;
        
        (input = menuItems[MODE_SEARCH_QUERY]).setText((String) null);

	// Focus starts on the query field when routes exist, otherwise on the type row.
	if (dataSource.hasRoutes()) {
            super.setMode(MODE_SEARCH_QUERY, false);
	} else {
            super.setMode(MODE_SEARCH_TYPE, false);
	}
		
	// Set on every start. onUpdateKeys later shows it only while the query item is selected.
	softKeys[MODE_SEARCH_TYPE].setRightSide(true);
	return;
    }

    public final void onHide()
    {
	dataSource.refresh();
	super.onHide();
    }

    protected final void onResume()
    {
	dataSource.reset();
	refreshResults();
    }

    public final void onSoftKey(MenuItem sender)
    {
	// This soft key and the MODE_ACTION item run the same search with the current query text.
	if (sender == softKeys[MODE_TEXT_SEARCH]) {
            TextBoxItem query = (TextBoxItem) menuItems[MODE_SEARCH_QUERY];
            dataSource.search(query.query);
            dataSource.run();
        } else if (sender == softKeys[MODE_SEARCH_TYPE]) {	// Search type
            SearchNavigator.open(searchNavigator);
        } else if (sender == softKeys[2]) {
            navigator.show(610, 0);
        } else {
            super.onSoftKey(sender);
        }
	return;
    }

    public final void onUpdateKeys()
    {	// Update the second soft key for the selected item
        ConfirmDialog selected = null;
        boolean showMenu = false;
	if ((selected = super.getCurrentItem()) != null && selected.result == MODE_SEARCH_QUERY) {
            showMenu = true;
	}
	softKeys[MODE_SEARCH_TYPE].setRightSide(showMenu);
	super.refreshSoftKeys();
    }

    protected final void onMenuAction(ConfirmDialog result)
    {	// Parse the submenu result
	switch (result.result) {
            case MODE_ACTION:
                TextBoxItem query;
                query = (TextBoxItem) menuItems[MODE_SEARCH_QUERY];
                dataSource.search(query.query);
                dataSource.run();
                break;
            case MODE_SEARCH_QUERY:
                SearchNavigator.open(searchNavigator);
                break;
            case MODE_SEARCH_TYPE:
                dataSource.apply();
                break;
            case MODE_TEXT_SEARCH:
                dataSource.commit();
                break;
            default:
                break;
        }
    }

    public final void onRefreshTick()
    {	// Update the current submenu item's state
        ConfirmDialog entry;
        Image bodyIcon;
        String bodyText;
	
	// Update the model so it has its latest info and return if not ready
	dataSource.reset();
	// Nothing is updated or redrawn until the data source reports ready.
	if (!dataSource.isReady()) {
            return;
        }
			
	// Retrieve the current result and update its icon and text
	entry = menuItems[MODE_SEARCH_TYPE];
	bodyIcon = dataSource.getIcon();
	bodyText = dataSource.getTitle();
	entry.setIcon(bodyIcon, true);
	entry.setText(bodyText);
		
	// Signal a modification so the scrollview re-renders
	super.refreshContent();
    }

    public final void onRefresh()
    {	
	refreshResults();
	super.refreshContent();	
    }

    /**
     * Replaces the text of the query item. Callable from within the package.
     */
    final void setQuery(String text)
    { 
	menuItems[MODE_SEARCH_QUERY].setText(text);
    }
}
