/*
 * Turns chat off for the run, then tries to open a chat from account 0's contact list.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** An account with chat switched off refuses to open a chat, naming the service. */
public class ChatRefusedTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("chatEnabled: false");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void refusesToOpenAChat() throws Exception {
        MessagingRun.contactList(0);
        MessagingRun.keys(-2, 3);
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> "Chat is not enabled for ChatNet.".equals(MessagingRun.dialogText())));
        // ChatManager counts no chat for account 0, so the refusal comes before any chat is
        // registered.
        assertEquals(0, ChatManager.getInstance().getContactCount(0));
    }
}
