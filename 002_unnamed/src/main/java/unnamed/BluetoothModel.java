package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * View 111, the Bluetooth GPS: refresh searches the devices around (state 1) and offers the
 * first found (state 4); connect reads the chosen device's NMEA sentences on its serial port as
 * the GPS (state 3). lastError 7 when no device could be found or used.
 */
public class BluetoothModel extends BaseScreen3 implements DiscoveryListener {
	public static final int ERROR_NO_DEVICE = 7;
	public int state;
	public int lastError;
	public Vector devices = new Vector();
	private int chosen = -1;
	private StreamReceiver receiver;

	public BluetoothModel(int id, NavController host) {
		super(id, host);
	}

	/**
	 * Whether the phone has Bluetooth.
	 */
	public static boolean isAvailable() {
		try {
			return LocalDevice.getLocalDevice() != null;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Searches the devices around; returns when the search is over.
	 */
	public final void refresh() {
		devices.removeAllElements();
		chosen = -1;
		setState(1);
		try {
			synchronized (this) {
				LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
				wait(30000);
			}
		} catch (Exception e) {
		}
		lastError = devices.isEmpty() ? ERROR_NO_DEVICE : 0;
		chosen = devices.isEmpty() ? -1 : 0;
		setState(devices.isEmpty() ? 3 : 4);
	}

	private void setState(int s) {
		state = s;
		((BluetoothScreen) host.getAction(id, this)).refreshState();
	}

	public final void deviceDiscovered(RemoteDevice device, DeviceClass kind) {
		devices.addElement(device);
	}

	public final synchronized void inquiryCompleted(int how) {
		notifyAll();
	}

	public final void servicesDiscovered(int transaction, ServiceRecord[] records) {
	}

	public final void serviceSearchCompleted(int transaction, int how) {
	}

	public final int getStatus() {
		return state;
	}

	public final String getDeviceAddress() {
		if (chosen < 0 || chosen >= devices.size())
			return "";
		RemoteDevice device = (RemoteDevice) devices.elementAt(chosen);
		try {
			return device.getFriendlyName(false);
		} catch (Exception e) {
			return device.getBluetoothAddress();
		}
	}

	/**
	 * Reads the device's serial port (channel 1) as the GPS of the navigation loop.
	 */
	public final void connect(int index) {
		chosen = index;
		disconnect();
		try {
			RemoteDevice device = (RemoteDevice) devices.elementAt(index);
			StreamConnection c = (StreamConnection) Connector.open("btspp://" + device.getBluetoothAddress() + ":1");
			receiver = new StreamReceiver(c);
			host.midlet.m_pGpsReader = receiver;
			host.navigationController.gpsReader = receiver;
			host.navigationController.gpsRestart = true;
			lastError = 0;
		} catch (Exception e) {
			lastError = ERROR_NO_DEVICE;
		}
		setState(3);
	}

	public final void disconnect() {
		if (receiver != null)
			receiver.stop();
		receiver = null;
		state = 3;
	}
}
