package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server asks to authorize a payment; the billing stand-in answers unpaid, and that shows over
 * the contact list until dismissed.
 */
public class BillingTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("userName: erin@chat.local", "password: erin1", "pollInterval: 300");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void authorizationIsRefusedAsUnpaid() throws Exception {
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ComposeScreen));
        assertTrue(BillingManager.isActive());
        MessagingRun.key(-6); // OK
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.dialogText() != null));
        Thread.sleep(1500); // past the slide to the list
        assertEquals("Payment not authorized\n(code: 402)", MessagingRun.dialogText());
        assertFalse(BillingManager.isActive());
        assertSame(ContactListScreen.getInstance(0), ScreenManager.getInstance().getCurrentMenu());
        MessagingRun.key(-7);
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() == ContactListScreen.getInstance(0)));
    }
}
