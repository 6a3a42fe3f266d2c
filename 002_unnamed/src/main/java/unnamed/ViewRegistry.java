/*
 * Keeps two caches keyed by numeric id and one table keyed by name. getView builds a view model on
 * its first request and caches it. findAction builds a screen over a view model and caches it.
 * Named actions are stored separately. A screen id usually gets its view model from the same id,
 * but several screens are built on a fixed view (-1, 211 or 400) whatever view is passed. Ids
 * without a case give null and are never cached, so each later request tries again and again gets
 * null.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The view models by id, made when first asked for, and the screens that show them.
 */
public class ViewRegistry {
	private NavController controller;
	private Hashtable views = new Hashtable();
	private Hashtable actions = new Hashtable();
	private Hashtable named = new Hashtable();

	public void attach(NavController c) {
		controller = c;
	}

	public BaseScreen3 findView(int id) {
		return (BaseScreen3) views.get(new Integer(id));
	}

	/**
	 * Synchronized so that concurrent first requests for one id build and store a single view
	 * model.
	 */
	public synchronized BaseScreen3 getView(int id) {
		BaseScreen3 v = findView(id);
		if (v == null) {
			v = createView(id);
			if (v != null)
				views.put(new Integer(id), v);
		}
		return v;
	}

	private BaseScreen3 createView(int id) {
		switch (id) {
		case -1:
			return new MenuState(id, controller);
		case 5:
			return new Screen(id, controller);
		case 100:
			return new OwnerScreen(id, controller);
		case 101:
			return new Dialog(id, controller);
		case 102:
			return new DisplayView(id, controller);
		case 111:
			return new BluetoothModel(id, controller);
		case 211:
			return new DetailScreen(id, controller);
		case 300:
			return new ModeSwitcher(id, controller);
		case 400:
			return new RouteController(id, controller);
		case 405:
			return new ServerDataLoader(id, controller);
		case 499:
			return new ReportView(id, controller);
		case 500:
			return new GameController(id, controller);
		case 601:
			return new NavigationScreen(controller);
		case 610:
			return new RouteView(id, controller);
		case 650:
			return new LocationController(id, controller);
		case 652:
			return new Session(id, controller);
		case 700:
			return new AdTimer2(id, controller);
		case 702:
			return new RecordIndex(id, controller);
		case 1000:
			return new DeferredViewer(id, controller);
		}
		return null;
	}

	public BaseScreen3 getCurrentView() {
		return getView(-1);
	}

	public RouteController getRouteView() {
		return (RouteController) getView(400);
	}

	/**
	 * Replaces any view model cached under the id, including one built by getView, so later
	 * getView and getRouteView calls return this one.
	 */
	public void register(int id, RouteController view) {
		views.put(new Integer(id), view);
	}

	/**
	 * When the name is already taken, the first action is kept and false is returned.
	 */
	public boolean register(String name, Action action) {
		if (named.containsKey(name))
			return false;
		named.put(name, action);
		return true;
	}

	public boolean hasView(String name) {
		return named.containsKey(name);
	}

	public Action findNamed(String name, BaseScreen3 view, boolean create) {
		return (Action) named.get(name);
	}

	/**
	 * The screen for the id, showing the given view model or the one registered under the id.
	 */
	public synchronized Action findAction(int id, BaseScreen3 view) {
		Integer key = new Integer(id);
		Action a = (Action) actions.get(key);
		// The cached screen is reused when no view is given or when it already shows the given
		// view. A different view builds a new screen that replaces the cached one.
		if (a != null && (view == null || a.view == view))
			return a;
		if (view == null)
			view = getView(id);
		a = createAction(id, view);
		if (a != null) {
			// The screen is attached to the controller and its view with its own width and height
			// before it is cached.
			a.attach(controller, view, a.width, a.viewHeight);
			actions.put(key, a);
		}
		return a;
	}

	private Action createAction(int id, BaseScreen3 view) {
		switch (id) {
		case 2:
		case 3:
		case 4:
		case 6:
			// Ids 2, 3, 4 and 6 are made by the menu view model. Ids 7, 500 and 210 are built on
			// fixed views, ignoring the view argument.
			return ((MenuState) getView(-1)).createScreen(id);
		case 7:
			return new MenuForm(id, getView(-1));
		case 5:
			return new OptionsScreen(id, view);
		case 100:
			return new MainMenuScreen(id, view);
		case 102:
			// Ids 102 and 300 cast the view, so the view passed, or the one registered under the
			// id, must be a DisplayView or a ModeSwitcher.
			return ((DisplayView) view).createScreen();
		case 300:
			return ((ModeSwitcher) view).createScreen();
		case 400:
		case 401:
			return new GuidanceScreen(id, view);
		case 405:
			return new PageScreen(id, view);
		case 500:
			return new MapView(id, getView(400));
		case 600:
		case 601:
		case 602:
			return new PlanScreen(id, view);
		case 111:
			return new BluetoothScreen(view);
		case 203:
		case 208:
			// The given view is used only when it is a DetailScreen; otherwise view 211 is used.
			return new DescriptionItem(id, (view instanceof DetailScreen) ? view : getView(211));
		case 210:
			return new ImageInfoScreen(id, getView(211));
		case 610:
			return new SearchScreen(id, view);
		case 650:
			return new PlaceListScreen(id, view);
		case 651:
			return new PoiEditScreen(id, view);
		}
		return null;
	}
}
