package ui;

import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;

import unnamed.BackgroundThread;
import unnamed.CommunityManager;
import unnamed.Constants;
import unnamed.ContactMenuProvider;
import unnamed.Device;
import unnamed.ScreenManager;
import unnamed.ScreenManager2;
import unnamed.SmsCirHandler;

/**
 * The MIDlet. It sets the screen up full size, starts the handler of the server's wake-up SMS and
 * a community for each account, each of which signs in, and shows the contact list of the default
 * account, or of the community an SMS that started the application names.
 */
public class Main extends MIDlet {
	public static Main instance;
	private SmsCirHandler smsCirHandler;

	protected void startApp() {
		// a resume; a new start after destroyApp sets everything up again
		if (instance == this) {
			return;
		}
		instance = this;
		ScreenManager screen = ScreenManager.getInstance();
		screen.setFullScreenMode(true);
		Constants.screenWidth = screen.getWidth();
		Constants.screenHeight = screen.getHeight();
		Constants.init();
		screen.enterFullScreen();
		CommunityManager.init();
		smsCirHandler = new SmsCirHandler(ScreenManager2.getInstance().getEventSink(), null, Device.DEFAULT_ACCOUNT);
		int home = Device.DEFAULT_ACCOUNT;
		if (PushRegistry.listConnections(true).length > 0) {
			home = Math.max(home, smsCirHandler.fetchReceivedSms());
		}
		ContactMenuProvider.getInstance().showScreen(home, 5);
		ContactMenuProvider.getInstance().applyScreenChange();
		for (int i = 0; i < Device.getCommunityCount(); i++) {
			CommunityManager.createCommunity(i);
		}
	}

	/**
	 * The handler of the server's wake-up SMS, which keeps the session ids of the communities.
	 */
	public SmsCirHandler getSmsCirHandler() {
		return smsCirHandler;
	}

	protected void pauseApp() {
	}

	/**
	 * Closes the SMS connections and stops polling the server; the application no longer shows,
	 * so the server wakes it by SMS.
	 */
	public void destroyApp(boolean unconditional) {
		smsCirHandler.closeConnections();
		BackgroundThread.getInstance().stop();
		ScreenManager.getInstance().setDisplayable(null);
	}
}
