package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A quick text goes into the chat's input; an edited quick text is saved in the record store. */
public class QuickTextTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start();
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void insertsAndEditsQuickTexts() throws Exception {
        MessagingRun.contactList(0);
        ChatScreen chat = MessagingRun.openChat(1);
        TextInput input = (TextInput) chat.inputPanel.getItems()[0];
        MessagingRun.key(-6); // Menu
        MessagingRun.keys(-2, 2);
        MessagingRun.key(-5); // Quick text
        MessagingRun.key(-2);
        MessagingRun.key(-5); // On my way
        assertTrue(MessagingRun.waitFor(() -> "On my way".equals(input.getText())));

        MessagingRun.key(-6);
        MessagingRun.keys(-2, 2);
        MessagingRun.key(-5);
        MessagingRun.key(-6); // Edit the first: Call me
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ComposeScreen));
        MessagingRun.keys(-8, 7);
        MessagingRun.type("bye");
        MessagingRun.key(-6); // Save
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() == chat));
        assertEquals("bye", AppController.getPreferences(0).quickTexts[0]);
        assertEquals("bye", new Preferences(0).quickTexts[0]); // read back from the record store
    }
}
