package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A wrong password: the server refuses the sign-in and ui.Main shows its message. */
public class RefusedSignInTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("password: wrong");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void showsTheServersRefusal() throws Exception {
        assertTrue("refusal shown", MessagingRun.waitFor(() -> MessagingRun.dialogText() != null));
        // The dialog shows the text of the server's ERROR answer, with its code on a second line.
        assertEquals("Wrong user name or password\n(code: 401)", MessagingRun.dialogText());
        assertFalse(AppController.getSession(0).isSignedIn());
        assertEquals(0, ContactListScreen.getInstance(0).getContactCount());
    }
}
