package unnamed;

import java.util.Vector;

/**
 * View 111, the Bluetooth GPS: state 1 searching, 3 choosing, 4 connected; lastError 7 when no
 * device could be used.
 */
public class BluetoothModel extends BaseScreen3 {
	public static final int ERROR_NO_DEVICE = 7;
	public int state;
	public int lastError;
	public Vector devices = new Vector();
	private int chosen = -1;

	public BluetoothModel(int id, NavController host) {
		super(id, host);
	}

	/**
	 * Searches again; the phone offers no Bluetooth here, so no device is found.
	 */
	public final void refresh() {
		devices.removeAllElements();
		chosen = -1;
		state = 3;
		lastError = ERROR_NO_DEVICE;
	}

	public final int getStatus() {
		return state;
	}

	public final String getDeviceAddress() {
		return (chosen >= 0 && chosen < devices.size()) ? (String) devices.elementAt(chosen) : "";
	}

	public final void connect(int index) {
		chosen = index;
		if (index >= 0 && index < devices.size()) {
			state = 4;
			lastError = 0;
		} else {
			lastError = ERROR_NO_DEVICE;
		}
	}

	public final void disconnect() {
		chosen = -1;
		state = 3;
	}
}
