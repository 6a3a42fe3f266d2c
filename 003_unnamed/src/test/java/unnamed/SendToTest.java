package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Send to an address: a contact already listed, a bare name and an unknown user are refused, a full
 * address is added.
 */
public class SendToTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start();
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    private static void dismiss(String text) throws Exception {
        assertTrue(text, MessagingRun.waitFor(() -> text.equals(MessagingRun.dialogText())));
        Thread.sleep(1000); // a refusal stays up past the slide to the list
        assertEquals(text, MessagingRun.dialogText());
        MessagingRun.key(-7);
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.dialogText() == null));
    }

    @Test
    public void sendsToAnAddress() throws Exception {
        ContactListScreen list = MessagingRun.contactList(0);
        MessagingRun.key(-6); // Options
        MessagingRun.key(-2);
        MessagingRun.key(-5); // Send to
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ComposeScreen));
        MessagingRun.key(-2);
        MessagingRun.type("bob"); // with the domain: bob@chat.local, listed already
        MessagingRun.key(-6); // Send
        dismiss(Strings.get(Strings.DUPLICATE_CONTACT_TEXT));

        MessagingRun.keys(-8, 3);
        MessagingRun.key(-1); // to the domain choice: the last entry takes a full address
        MessagingRun.key(-4);
        MessagingRun.key(-2);
        MessagingRun.type("frank");
        MessagingRun.key(-6);
        dismiss(Strings.get(Strings.INVALID_ADDRESS_TEXT));

        MessagingRun.key(-1);
        MessagingRun.key(-3); // back to @chat.local
        MessagingRun.key(-2);
        MessagingRun.keys(-8, 5);
        MessagingRun.type("zed");
        MessagingRun.key(-6);
        dismiss("No such user\n(code: 404)");
        assertSame(list, ScreenManager.getInstance().getCurrentScreen());

        MessagingRun.key(-6); // Options
        MessagingRun.key(-2);
        MessagingRun.key(-5); // Send to
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ComposeScreen));
        MessagingRun.key(-2);
        MessagingRun.type("frank");
        MessagingRun.key(-6);
        assertTrue(MessagingRun.waitFor(() -> list.getContactCount() == 8));
        assertTrue(Engine.getInstance().getAccount(0).roster.contains("frank@chat.local"));
    }
}
