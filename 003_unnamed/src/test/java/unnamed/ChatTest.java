/*
 * Runs one chat both ways through the test server, then a second chat with an offline contact, and
 * ends that one. Bob signs in separately so his session can read events and send replies with
 * MessagingRun.ask.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A chat with Bob: a message typed and sent reaches him through the server, his answer shows;
 * a message to an offline contact only shows locally with its notice; End chat closes the chat.
 */
public class ChatTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("pollInterval: 300");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void chatsWithAContact() throws Exception {
        MessagingRun.contactList(0);
        String bob = MessagingRun.signIn("bob@chat.local", "bob1");
        ChatScreen chat = MessagingRun.openChat(1);
        assertEquals("bob@chat.local", chat.getContact().id);
        MessagingRun.type("ok");
        MessagingRun.key(-6); // Menu
        MessagingRun.key(-5); // Send
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(chat).equals("ok|")));
        // Bob's event list holds a message from Alice, so the text went through the server and not
        // only onto the screen.
        assertTrue(MessagingRun.ask("type=events", "session=" + bob).contains("message\talice@chat.local\t"));
        MessagingRun.ask("type=send", "session=" + bob, "arg0=alice@chat.local", "arg1=fine");
        // lines joins the chat's lines, each followed by a bar, so two lines read as ok|fine|.
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(chat).equals("ok|fine|")));

        MessagingRun.key(-7); // Back
        ContactListScreen list = MessagingRun.contactList(0);
        MessagingRun.keys(-2, 3); // Dave, offline
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ChatScreen
                && ScreenManager.getInstance().getCurrentScreen() != chat));
        ChatScreen dave = (ChatScreen) ScreenManager.getInstance().getCurrentScreen();
        MessagingRun.type("hi");
        MessagingRun.key(-6);
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(dave).equals("hi|" + Strings.get(Strings.OFFLINE_CONTACT_NOTICE) + "|")));

        MessagingRun.key(-6);
        MessagingRun.keys(-2, 4);
        MessagingRun.key(-5); // End chat
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() == list));
        // Bob's and Dave's chats were open; ending Dave's leaves one for account 0.
        assertEquals(1, ChatManager.getInstance().getContactCount(0));
    }
}
