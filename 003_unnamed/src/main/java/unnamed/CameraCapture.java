package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Takes a picture with the phone's camera for a chat: a popup over the chat shows the camera's
 * viewfinder; Send takes the picture and sends it to the chat's contact, and Cancel or Send
 * stop the camera and go back to the chat.
 */
public final class CameraCapture extends PopupScreen {
	private Player player;
	private VideoControl video;
	private ChatScreen chat;

	private CameraCapture(int accountId, Player player, VideoControl video) {
		super(accountId, null);
		this.player = player;
		this.video = video;
		this.chat = (ChatScreen) ScreenManager.getInstance().getCurrentMenu();
		this.layout = new Layout(new MenuCommand(Strings.get(accountId, Strings.SEND_LABEL), new MenuCommandListener("SNAP", this)),
				new MenuCommand(Strings.get(accountId, Strings.CANCEL), new MenuCommandListener("CANCEL", this)));
	}

	/**
	 * Throws when the phone has no camera to open. The viewfinder fills the screen, or the part
	 * above the softkey bar.
	 */
	public static CameraCapture create(int accountId, boolean fullScreen) throws Exception {
		Player player = Manager.createPlayer("capture://video");
		if (player == null) {
			throw new Exception("no camera");
		}
		player.realize();
		VideoControl video = (VideoControl) player.getControl("VideoControl");
		video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, ScreenManager.getInstance());
		if (fullScreen) {
			video.setDisplayFullScreen(true);
		}
		else {
			video.setDisplaySize(Constants.screenWidth, Layout.contentBottom);
		}
		return new CameraCapture(accountId, player, video);
	}

	public void start() throws Exception {
		player.start();
		video.setVisible(true);
		ScreenManager.getInstance().pushScreen(this, 5);
	}

	/**
	 * The camera draws its frames over the dark viewfinder.
	 */
	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
		layout.paint(g);
	}

	public void handleCommand(Object command) {
		byte[] picture = null;
		try {
			if (command.equals("SNAP")) {
				picture = video.getSnapshot(null);
			}
		}
		catch (MediaException e) {
			Log.error("CameraCapture.getSnapshot", e, null);
		}
		player.close();
		ScreenManager.getInstance().popScreen();
		if (picture != null) {
			ContactMenuProvider.getInstance().getContactList(accountId).sendPicture(chat.getContact().id, picture);
			chat.requestRefresh(true);
		}
	}

	public static void reportError(String text) {
		Hashtable args = new Hashtable();
		args.put("title", Strings.get(Strings.ERROR_TITLE));
		args.put("text", text);
		PresetScreens.getInstance().showPreset(Device.DEFAULT_ACCOUNT, 16, args);
	}
}
