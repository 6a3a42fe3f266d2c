package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Select opens the status menu under the own item; the presence chosen reaches the contacts. */
public class OwnStatusTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start();
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void setsTheOwnPresence() throws Exception {
        MessagingRun.contactList(0);
        MessagingRun.key(-7); // Select
        assertTrue(StatusMenu.getInstance(0).visible);
        MessagingRun.keys(-2, 2); // to the own item, then the status menu
        MessagingRun.key(-4); // online -> away
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> "away".equals(Engine.getInstance().getAccount(0).roster.status)));
        assertFalse(StatusMenu.getInstance(0).visible);
        assertTrue(MessagingRun.rosterOf("bob@chat.local", "bob1").contains("alice@chat.local\tAlice\tFriends\taway"));
    }
}
