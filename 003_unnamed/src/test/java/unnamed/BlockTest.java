package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Block a contact from the chat menu of a second account; the server keeps the block, and the
 * contact list refuses a chat with the blocked contact.
 */
public class BlockTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("CarousellTime: 300", "communityCount: 2", "userName-1: bob@chat.local", "password-1: bob1");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void blocksAContact() throws Exception {
        MessagingRun.contactList(0);
        MessagingRun.key(-4); // Bob's account
        MessagingRun.contactList(1);
        MessagingRun.keys(-2, 3); // Alice
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ChatScreen));
        MessagingRun.key(-6); // Menu: Send, Emoticons, Quick text, Enable T9, Block, End chat
        MessagingRun.keys(-2, 4);
        MessagingRun.key(-5);
        Contact alice = Engine.getInstance().getAccount(1).roster.get("alice@chat.local");
        assertTrue(MessagingRun.waitFor(() -> alice.blocked));
        assertTrue(MessagingRun.rosterOf("bob@chat.local", "bob1").contains("contact\talice@chat.local\tAlice\tFriends\tonline\t1"));

        MessagingRun.key(-7); // the menu's Back
        MessagingRun.key(-7); // the chat's Back
        MessagingRun.contactList(1);
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> Strings.get(Strings.NOT_ALLOWED_TEXT).equals(MessagingRun.dialogText())));
    }
}
