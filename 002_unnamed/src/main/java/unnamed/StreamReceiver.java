package unnamed;

import java.io.InputStream;

import javax.microedition.io.StreamConnection;

/**
 * A GPS on a serial connection (a Bluetooth GPS): reads its NMEA sentences line by line on its
 * own thread.
 */
public final class StreamReceiver extends PacketSource implements Runnable {
	private StreamConnection connection;

	public StreamReceiver(StreamConnection c) {
		connection = c;
		connectionState = 1;
		new Thread(this).start();
	}

	public final void run() {
		byte[] line = new byte[1024];
		int length = 0;
		try {
			InputStream in = connection.openInputStream();
			int b;
			while (connectionState != 0 && (b = in.read()) >= 0) {
				if (b == '\n' || length == line.length) {
					handlePacket(line, length);
					length = 0;
				} else {
					line[length++] = (byte) b;
				}
			}
			in.close();
		} catch (Exception e) {
		}
		stop();
	}

	public final void stop() {
		connectionState = 0;
		try {
			connection.close();
		} catch (Exception e) {
		}
	}
}
