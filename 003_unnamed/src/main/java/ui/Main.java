package ui;

import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;

import unnamed.BackgroundThread;
import unnamed.CommunityManager;
import unnamed.Constants;
import unnamed.ContactMenuProvider;
import unnamed.Device;
import unnamed.ScreenManager;
import unnamed.SmsCirHandler;

/**
 * The MIDlet. It sets the screen up full size, starts a community for each account, each of which
 * signs in, and shows the contact list of the default account, or of the community an SMS that
 * started the application names.
 */
public class Main extends MIDlet {
	public static Main instance;
	private SmsCirHandler smsCirHandler;

	protected void startApp() {
		if (instance != null) {
			return;
		}
		instance = this;
		ScreenManager screen = ScreenManager.getInstance();
		screen.setFullScreenMode(true);
		Constants.screenWidth = screen.getWidth();
		Constants.screenHeight = screen.getHeight();
		Constants.init();
		screen.enterFullScreen();
		smsCirHandler = new SmsCirHandler();
		int home = Device.DEFAULT_ACCOUNT;
		if (PushRegistry.listConnections(true).length > 0) {
			home = Math.max(home, smsCirHandler.fetchReceivedSms());
		}
		ContactMenuProvider.getInstance().showScreen(home, 5);
		ContactMenuProvider.getInstance().applyScreenChange();
		CommunityManager.init();
		for (int i = 0; i < Device.getCommunityCount(); i++) {
			CommunityManager.createCommunity(i);
		}
	}

	protected void pauseApp() {
	}

	/**
	 * Closes the SMS connections and stops polling the server.
	 */
	public void destroyApp(boolean unconditional) {
		smsCirHandler.closeConnections();
		BackgroundThread.getInstance().stop();
	}
}
