/*
 * Turns byte key codes into localized labels and runs two locally handled actions for callers that
 * pass in parsed action IDs. init must run before handleAction, because both actions read
 * callbacks or menuState. One action may show a credential form and block the calling thread on a
 * private lock until the form's listener releases it. It then opens a NetConnector channel and
 * hands it the payload. The other action reuses one shared MessageTask to pass the payload and
 * sender to the view registered under 211.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class KeyHandler
{	
    /**
     * Set only by init, so getCallbacks returns null until init has run.
     */
    private static NavController callbacks;
    private static MessageTask menuState;

    /**
     * Replaces the handler and creates a fresh MessageTask, so calling it again drops any message
     * stored by an earlier -61 action.
     */
    public static void init(NavController handler)
    {
	callbacks = handler;
	menuState = new MessageTask();
	return;
    }

    /**
     * The result is the caller's label unless the switch picks a message. Codes with a text index
     * get that message with the application name supplied for the <app_name> placeholder. Codes
     * -127 and -2 get messages 55 and 56 as they are. Codes -61, -34 and -9, and any code of 0 or
     * above other than 81, return the given label. For example, -100 yields message 34 and 5
     * yields the label unchanged.
     */
    public final static String keyLabel(byte key, String label)
    {	// Map a code to the UI label shown for it
	int textIndex = -1;

	switch(key) {
            case -127:
                textIndex = -1;
                label = Messages.get(55);
                break;
            case -116:
            case -115:
            case -114:
                textIndex = 37;
                break;
            case -101:
                textIndex = 35;
                break;
            case -100:
                textIndex = 34;
                break;
            case -90:
                textIndex = 32;
                break;
            case -80:
                textIndex = 31;
                break;
            case -71:
                textIndex = 30;
                break;
            case -70:
                textIndex = 30;
                break;
            case -62:
                textIndex = 29;
                break;
            case -61:
                break;
            case -60:
                textIndex = 28;
                break;
            case -58:
                textIndex = 27;
                break;
            case -57:
                textIndex = 26;
                break;
            case -56:
                textIndex = 25;
                break;
            case -55:
                textIndex = 23;
                break;
            case -54:
                textIndex = 22;
                break;
            case -53:
                textIndex = 21;
                break;
            case -52:
                textIndex = 20;
                break;
            case -51:
                textIndex = 19;
                break;
            case -50:
                textIndex = 18;
                break;
            case -42:
                textIndex = 16;
                break;
            case -41:
                textIndex = 15;
                break;
            case -40:
                textIndex = 14;
                break;
            case -34:
                textIndex = -1;
                break;
            case -33:
                textIndex = 13;
                break;
            case -32:
                textIndex = 12;
                break;
            case -31:
                textIndex = 11;
                break;
            case -30:
                textIndex = 10;
                break;
            case -21:
                textIndex = 9;
                break;
            case -20:
                textIndex = 8;
                break;
            case -12:
                textIndex = 7;
                break;
            case -11:
                textIndex = 28;
                break;
            case -10:
                textIndex = 28;
                break;
            case -9:
                textIndex = -1;
                break;
            case -8:
                textIndex = 3;
                break;
            case -7:
                textIndex = 2;
                break;
            case -6:
                textIndex = 1;
                break;
            case -5:
                textIndex = 0;
                break;
            case -4:
                textIndex = 6;
                break;
            case -3:
                textIndex = 5;
                break;
            case -2:
                textIndex = -1;
                label = Messages.get(56);
                break;
            case -1:
                textIndex = 4;
                break;
            case 81:
                textIndex = 33;
                break;
            // Any negative code not listed, such as -99, shares message 28 with -60, -11 and -10.
            default:
                if (key < 0) {
                    textIndex = 28;
                }
                break;
            }
            // A text index of -1 means no substitution, which also keeps the fixed labels set for
            // -127 and -2 from being overwritten.
            if (textIndex >= 0) {
                label = Messages.get(textIndex, "<app_name>", Tuning.appName);
            }
            return label;
    }

    public final static boolean handleAction(int action, PersistentRecord payload, ApplicationHost sender)
    {	// Forward a parsed action ID to a local action.
	// Returns true if the action ID was matched, false if no local action
	boolean handled = false;
	switch (action) {

	case -4:
		
            handled = true;
            // A fresh lock for each call; it is passed to the TaskFactory listener, the only code
            // outside this method given a reference to it.
            Object eventLock = new Object();
            // The count is raised before the test. With promptShown set and a count of 0 on entry,
            // it becomes 1 and the form is skipped. A second call without a reset reaches 2 and
            // shows the form with message 334 instead of 333.
            NetConnector.attemptCount++;
				
            // wait() requires holding the lock's monitor, which this block provides.
            synchronized(eventLock) {
                try {
                    // The form is also skipped while a prompt is pending and the navigator is in
                    // mode 4; skipping still sets promptShown.
                    if ((NetConnector.promptShown && NetConnector.attemptCount < 2)
                            ||
                            (NetConnector.pendingPrompt != null && callbacks.getNavigator() != null && callbacks.getNavigator().mode == 4))
                    {
                        NetConnector.promptShown = true;
                    } else {	// Show a prompt to the user and wait for their answer
                        PolarisMidlet midlet = callbacks.midlet;
                        Form prompt = new Form(Messages.get(332));
                        TextField user = (new TextField(Messages.get(336), NetConnector.savedUser, 25, TextField.ANY));
                        user.setLayout(Item.LAYOUT_LEFT);
						
                        TextField pass = (new TextField(Messages.get(337), "", 25, TextField.PASSWORD));
                        pass.setLayout(Item.LAYOUT_LEFT);
						
                        if (NetConnector.attemptCount < 2) {
                            prompt.append(Messages.get(333, "<app_name>", Tuning.appName));
                        } else {
                            prompt.append(Messages.get(334));
                        }
                        // An empty text item separates the intro text from the fields.
                        prompt.append("");
						
                        prompt.append(user);
                        prompt.append(pass);
						
                        Command ok = new Command(Messages.get(350), Command.OK, 0);
                        Command cancel = new Command(Messages.get(351), Command.BACK, 1);
                        Command help = new Command(Messages.get(381), Command.EXIT, 2);
						
                        prompt.addCommand(ok);
                        prompt.addCommand(cancel);
                        prompt.addCommand(help);
						
                        Display curDisplay = Display.getDisplay(midlet);
                        javax.microedition.lcdui.Displayable oldDisplay = curDisplay.getCurrent();
                        // Cleared before the form appears, so the pending-prompt skip test above
                        // fails for later calls until something sets it again.
                        NetConnector.pendingPrompt = null;
                        prompt.setCommandListener(new TaskFactory(ok, user, pass, eventLock, midlet, oldDisplay, cancel, help));
                        curDisplay.setCurrent(prompt);
						
                        // Blocks until notified, then resets the count to 0 and sets promptShown,
                        // so the next call skips the form. An InterruptedException is swallowed
                        // and leads on to the connection below without resetting the count.
                        eventLock.wait();
                        NetConnector.attemptCount = 0;
                        NetConnector.promptShown = true;
                    }
                } catch (InterruptedException e) {
                }
            }
            // Reached on every path of this case, whether the form was skipped, answered or
            // interrupted.
            NetConnector.open(null, null, -1, -1).process(payload, sender, 50);
            break;

	case -61:
            // menuState is shared across calls, so each -61 action overwrites the previous
            // message and outbox.
            menuState.message = payload;
            menuState.outbox = sender;
            // The view registered under 211 must be a DetailScreen, or the cast throws
            // ClassCastException.
            DetailScreen dialog = (DetailScreen) callbacks.getView(211);
            dialog.attach(menuState);
            handled = true;
            break;
	}	
	return handled;
    }	

    static NavController getCallbacks()
    {
        return callbacks;
    }
}
