package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * The login form's commands: OK keeps the user name and password for the requests; every
 * command puts the previous screen back and lets the waiting request go on.
 */
public class TaskFactory implements CommandListener {
	private Command ok;
	private TextField user;
	private TextField password;
	private Object lock;
	private PolarisMidlet midlet;
	private Displayable previous;
	private Command cancel;
	private Command help;

	public TaskFactory(Command ok, TextField user, TextField password, Object lock, PolarisMidlet midlet,
			Displayable previous, Command cancel, Command help) {
		this.ok = ok;
		this.user = user;
		this.password = password;
		this.lock = lock;
		this.midlet = midlet;
		this.previous = previous;
		this.cancel = cancel;
		this.help = help;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == ok) {
			NetConnector.savedUser = user.getString();
			NetConnector.savedPassword = password.getString();
		}
		Display.getDisplay(midlet).setCurrent(previous);
		synchronized (lock) {
			lock.notify();
		}
	}
}
