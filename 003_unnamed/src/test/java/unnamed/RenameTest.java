package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rename the selected contact from the list's menu; the server keeps the new name. */
public class RenameTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start();
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void renamesAContact() throws Exception {
        ContactListScreen list = MessagingRun.contactList(0);
        // Three downs pass the own item and the Friends header to reach Bob.
        MessagingRun.keys(-2, 3); // Bob
        MessagingRun.key(-6); // Options
        MessagingRun.keys(-2, 2);
        MessagingRun.key(-5); // Rename
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ComposeScreen));
        MessagingRun.keys(-8, 3); // "Bob" goes
        MessagingRun.type("rob");
        MessagingRun.key(-6); // Save
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() == list));
        assertEquals("rob", Engine.getInstance().getAccount(0).roster.get("bob@chat.local").nickname);
        // A new sign-in as alice lists the stored nickname in place of the account's name.
        assertTrue(MessagingRun.rosterOf("alice@chat.local", "alice1").contains("contact\tbob@chat.local\trob\tFriends"));
    }
}
