package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two chats open: left moves to the other chat's tab, which keeps its draft; a message to the chat
 * not shown counts as unread until its tab is opened.
 */
public class TabsTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("pollInterval: 300");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void switchesBetweenChats() throws Exception {
        MessagingRun.contactList(0);
        ChatScreen bob = MessagingRun.openChat(1);
        MessagingRun.type("x");
        MessagingRun.key(-7); // Back
        MessagingRun.contactList(0);
        MessagingRun.key(-2); // Carol
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ChatScreen
                && ScreenManager.getInstance().getCurrentScreen() != bob));
        assertEquals(2, ChatManager.getInstance().getContactCount(0));

        MessagingRun.ask("type=send", "session=" + MessagingRun.signIn("bob@chat.local", "bob1"), "arg0=alice@chat.local", "arg1=hey");
        ContactList roster = Engine.getInstance().getAccount(0).roster;
        assertTrue(MessagingRun.waitFor(() -> roster.unreadCounter.get("bob@chat.local") == 1));
        MessagingRun.key(-3); // left: Bob's tab
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() == bob));
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(bob).equals("hey|")));
        assertEquals(0, roster.unreadCounter.get("bob@chat.local"));
        assertEquals("x", ((TextInput) bob.inputPanel.getItems()[0]).getText());
    }
}
