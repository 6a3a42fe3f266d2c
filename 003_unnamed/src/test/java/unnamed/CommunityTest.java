package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Community bootstrap: each community signs in on its own worker with its own login, and the
 * event sink hands each server event to the community it belongs to.
 */
public class CommunityTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("communityCount: 2", "userName-1: carol@chat.local", "password-1: carol1", "pollInterval: 300");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void eachCommunitySignsInAndGetsItsOwnEvents() throws Exception {
        MessagingRun.contactList(0);
        assertTrue(MessagingRun.waitFor(() -> AppController.getSession(1).isSignedIn()));
        assertEquals("Alice", Engine.getInstance().getAccount(0).roster.getName());
        assertEquals("Carol", Engine.getInstance().getAccount(1).roster.getName());
        assertNotEquals(RequestDispatcher.getInstance().getSessionId(0), RequestDispatcher.getInstance().getSessionId(1));

        String bob = MessagingRun.signIn("bob@chat.local", "bob1");
        MessagingRun.ask("type=send", "session=" + bob, "arg0=carol@chat.local", "arg1=for carol");
        assertTrue(MessagingRun.waitFor(() -> Conversations.getConversation(1, "bob@chat.local") != null));
        assertNull(Conversations.getConversation(0, "bob@chat.local"));
    }
}
