package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * View 700, the SMS agent: sends a place by SMS.
 */
public class AdTimer2 extends BaseScreen3 {
	private boolean running;

	public AdTimer2(int id, NavController host) {
		super(id, host);
	}

	public final void start() {
		running = true;
	}

	public final void stop() {
		running = false;
	}

	/**
	 * Sends the text and the place to the number.
	 */
	public final void request(String text, String number, DataSource place) {
		try {
			MessageConnection c = (MessageConnection) Connector.open("sms://" + number);
			TextMessage m = (TextMessage) c.newMessage("text");
			m.setPayloadText(text + " " + MenuState.buildText(host, place, true, 0, 0) + " ("
					+ (place.lat / 1000000.0) + "," + (place.lon / 1000000.0) + ")");
			c.send(m);
			c.close();
		} catch (Exception e) {
			host.showMessage(null, Messages.get(55), 4);
		}
	}
}
