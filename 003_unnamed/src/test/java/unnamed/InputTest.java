/*
 * Starts the client with a four-character message limit and drives the first contact's chat input
 * through MessagingRun's key helpers: typing stops at the limit, the cursor blinks on its own, and
 * the menu's T9 entry switches T9 on.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The chat input: multi-tap letters up to its capacity, a blinking cursor, and the T9 switch. */
public class InputTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("maxCharactersPerOutgoingMessage: 4");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void typesIntoTheChatInput() throws Exception {
        MessagingRun.contactList(0);
        ChatScreen chat = MessagingRun.openChat(1);
        MultiTapTextField input = (MultiTapTextField) chat.inputPanel.getItems()[0];
        MessagingRun.type("hello");
        // Of "hello" only four letters fit, so the final o is not kept.
        assertEquals("hell", input.getText());
        boolean cursor = input.showCursor;
        assertTrue(MessagingRun.waitFor(() -> input.showCursor != cursor));

        MessagingRun.key(-6); // Menu
        MessagingRun.keys(-2, 3);
        MessagingRun.key(-5); // Enable T9
        assertTrue(TextInput.isT9Enabled());
        assertTrue(input.isT9());
    }
}
