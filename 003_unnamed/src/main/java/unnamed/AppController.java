/*
 * Holds one lazily created Session and one Preferences per account, in arrays sized by the
 * community count when the class loads, and passes screen changes to ScreenManager. The
 * synchronized getters hand every thread the same object for an account id. closeScreen falls back
 * from the previous menu to the home screen of PresetScreens.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Reaches the sessions and preferences of the accounts and shows their screens.
 */
public final class AppController {
	private static AppController instance;
	/**
	 * Account ids index the array directly: valid ids run from 0 to getCommunityCount() - 1, and
	 * any other id throws ArrayIndexOutOfBoundsException.
	 */
	private static Session[] sessions = new Session[Device.getCommunityCount()];
	/**
	 * Same length as sessions, so one id indexes both arrays.
	 */
	private static Preferences[] preferences = new Preferences[sessions.length];

	public static synchronized AppController getInstance() {
		if (instance == null) {
			instance = new AppController();
		}
		return instance;
	}

	public static synchronized Session getSession(int accountId) {
		if (sessions[accountId] == null) {
			sessions[accountId] = new Session(accountId);
		}
		return sessions[accountId];
	}

	public static synchronized Preferences getPreferences(int accountId) {
		if (preferences[accountId] == null) {
			preferences[accountId] = new Preferences(accountId);
		}
		return preferences[accountId];
	}

	public static void showScreen(int accountId, Screen screen) {
		ScreenManager.getInstance().setScreen(screen);
	}

	/**
	 * Leaves the screen shown for the menu screen shown before it, or else the contact list.
	 */
	public void closeScreen(int accountId) {
		MenuScreen previous = ScreenManager.getInstance().getPreviousMenu();
		if (previous != null) {
			ScreenManager.getInstance().setScreen(previous);
		}
		else {
			PresetScreens.getInstance().showHome(accountId);
		}
	}

	/**
	 * The menu repaint is requested before serviceRepaints, so it is among the repaints served.
	 */
	public void update() {
		ScreenManager.getInstance().requestMenuRepaint();
		ScreenManager.getInstance().serviceRepaints();
	}

	public void showPreset(int accountId, int preset, Hashtable args) {
		PresetScreens.getInstance().showPreset(accountId, preset, args);
	}
}
