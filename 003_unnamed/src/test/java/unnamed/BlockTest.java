package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Block a contact from the chat menu of a second account; the server keeps the block, and the
 * contact list refuses a chat with the blocked contact. A message from a sender not in the list
 * opens a chat with them, showing their presence, where a reply reaches them and whose menu offers
 * Add contact and Block; blocked, they reach the user no more.
 */
public class BlockTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("CarousellTime: 300", "pollInterval: 300", "communityCount: 2", "userName-1: bob@chat.local", "password-1: bob1");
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
        MessagingRun.key(-7);

        String frank = MessagingRun.signIn("frank@chat.local", "frank1");
        MessagingRun.ask("type=send", "session=" + frank, "arg0=alice@chat.local", "arg1=hello");
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ChatScreen
                && ((ChatScreen) ScreenManager.getInstance().getCurrentScreen()).getContact().id.equals("frank@chat.local")));
        ChatScreen chat = (ChatScreen) ScreenManager.getInstance().getCurrentScreen();
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(chat).equals("hello|")));
        assertTrue(MessagingRun.waitFor(() -> chat.getContact().status.equals("online")));
        MessagingRun.type("hi");
        MessagingRun.key(-6); // Menu
        MessagingRun.key(-5); // Send
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(chat).equals("hello|hi|")));
        assertTrue(MessagingRun.ask("type=events", "session=" + frank).contains("message\talice@chat.local\t"));
        MessagingRun.key(-6); // Menu
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof PopupScreen));
        List<String> menu = labels(ScreenManager.getInstance().getCurrentScreen().menu.getItems()[0]);
        assertTrue(menu.toString(), menu.contains("Add contact"));
        MessagingRun.keys(-2, menu.indexOf("Block"));
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> chat.getContact().blocked));
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() == ContactListScreen.getInstance(0)));
        MessagingRun.ask("type=send", "session=" + frank, "arg0=alice@chat.local", "arg1=again");
        Thread.sleep(1500);
        assertNull(Conversations.getConversation(0, "frank@chat.local"));
    }

    private static List<String> labels(Sprite menu) throws Exception {
        Field label = MenuItem.class.getDeclaredField("label");
        label.setAccessible(true);
        List<String> labels = new ArrayList<>();
        for (Sprite item : menu.getItems()) {
            labels.add((String) label.get(item));
        }
        return labels;
    }
}
