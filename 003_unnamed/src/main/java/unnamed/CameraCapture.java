package unnamed;

import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Takes a picture with the phone's camera for a chat.
 */
public final class CameraCapture {
	private Player player;

	private CameraCapture(Player player) {
		this.player = player;
	}

	/**
	 * Throws when the phone has no camera to open.
	 */
	public static CameraCapture create(int accountId, boolean fullScreen) throws Exception {
		Player player = Manager.createPlayer("capture://video");
		if (player == null) {
			throw new Exception("no camera");
		}
		player.realize();
		return new CameraCapture(player);
	}

	public void start() throws Exception {
		player.start();
	}

	public static void reportError(String text) {
		Hashtable args = new Hashtable();
		args.put("title", Strings.get(Strings.ERROR_TITLE));
		args.put("text", text);
		PresetScreens.getInstance().showPreset(Device.DEFAULT_ACCOUNT, 16, args);
	}
}
