/*
 * Opens the add-contact screen from the contact list and cancels it from its own Options menu,
 * then checks that the client is back on the list, still signed in, with a new session id, which
 * shows that the cancel led through a fresh sign-in.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Cancel in the add-contact screen's menu signs in again, with progress, and ends on the contact list. */
public class SignInAgainTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start();
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void signsInAgain() throws Exception {
        ContactListScreen list = MessagingRun.contactList(0);
        String first = RequestDispatcher.getInstance().getSessionId(0);
        MessagingRun.key(-6); // Options
        MessagingRun.key(-5); // Add contact
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ComposeScreen));
        MessagingRun.key(-6); // Options
        MessagingRun.key(-2);
        MessagingRun.key(-5); // Cancel
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() == list));
        assertNotEquals(first, RequestDispatcher.getInstance().getSessionId(0));
        assertTrue(AppController.getSession(0).isSignedIn());
    }
}
