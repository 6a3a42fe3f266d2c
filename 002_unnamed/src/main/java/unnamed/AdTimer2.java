/*
 * Handles SMS for view 700. start opens the connection named in MIDlet-Push-1 and runs a thread
 * that adds the text of each received message to RecordIndex until stop clears running and closes
 * the connection. request sends a text with the place's label and its coordinates. With no number
 * it first shows a phone-number TextBox and keeps the text and place; commandAction then restores
 * the previous screen and, on OK, calls request again with the number entered.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * View 700, the SMS agent: sends a place by SMS, and keeps the text messages that come to the
 * MIDlet's SMS port (its push registration, MIDlet-Push-1) in the inbox.
 */
public class AdTimer2 extends BaseScreen3 implements Runnable, CommandListener {
	/**
	 * Keeps the receive loop going; cleared by stop or when a receive fails.
	 */
	private boolean running;
	private MessageConnection inbox;
	private String pendingText;
	private DataSource pendingPlace;
	private Displayable previous;
	/**
	 * Compared by identity in commandAction to tell OK from Back.
	 */
	private Command ok = new Command(Strings.get(350), Command.OK, 1);

	public AdTimer2(int id, NavController host) {
		super(id, host);
	}

	public final void start() {
		String push = host.midlet.getAppProperty("MIDlet-Push-1");
		// Returns when the thread already runs or the MIDlet has no push registration.
		if (running || push == null)
			return;
		try {
			// The connection string is the text before the first comma, trimmed; without a comma
			// substring throws, the catch swallows it and running stays false.
			inbox = (MessageConnection) Connector.open(push.substring(0, push.indexOf(',')).trim());
			running = true;
			new Thread(this).start();
		} catch (Exception e) {
		}
	}

	public final void stop() {
		// Cleared before the close, so that the receive the close makes fail ends the loop.
		running = false;
		try {
			inbox.close();
		} catch (Exception e) {
		}
	}

	public final void run() {
		while (running) {
			try {
				// Blocks until a message arrives or the connection is closed.
				Message m = inbox.receive();
				if (m instanceof TextMessage)
					RecordIndex.add(((TextMessage) m).getPayloadText());
			} catch (Exception e) {
				// Any failure ends the thread and leaves running false, so start can open the
				// connection again.
				running = false;
			}
		}
	}

	/**
	 * Sends the text and the place to the number; without one the phone asks for it first.
	 */
	public final void request(String text, String number, DataSource place) {
		if (number == null) {
			pendingText = text;
			pendingPlace = place;
			// At most 20 characters, limited to phone-number input.
			TextBox box = new TextBox(Strings.get(200), "", 20, TextField.PHONENUMBER);
			box.addCommand(ok);
			box.addCommand(new Command(Strings.get(351), Command.BACK, 2));
			box.setCommandListener(this);
			Display display = Display.getDisplay(host.midlet);
			// Kept so commandAction can return to this screen after either command.
			previous = display.getCurrent();
			display.setCurrent(box);
			return;
		}
		try {
			MessageConnection c = (MessageConnection) Connector.open("sms://" + number);
			TextMessage m = (TextMessage) c.newMessage("text");
			// lat and lon are held as millionths of a degree: 59329300 becomes 59.3293.
			m.setPayloadText(text + " " + MenuState.buildText(host, place, true, 0, 0) + " ("
					+ (place.lat / 1000000.0) + "," + (place.lon / 1000000.0) + ")");
			c.send(m);
			c.close();
		} catch (Exception e) {
			host.showMessage(null, Messages.get(55), 4);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		// Back only returns to the previous screen and drops nothing else; OK sends with the
		// entered text as the number.
		Display.getDisplay(host.midlet).setCurrent(previous);
		if (c == ok)
			request(pendingText, ((TextBox) d).getString(), pendingPlace);
	}
}
