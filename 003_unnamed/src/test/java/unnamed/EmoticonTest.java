/*
 * Picks an emoticon from the chat menu, checks the code it puts in the input field, then sends it
 * and inspects how the sent line is laid out.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The emoticon picker of the chat menu inserts the code of the emoticon picked; sent, it shows as its image. */
public class EmoticonTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start();
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void insertsAnEmoticon() throws Exception {
        MessagingRun.contactList(0);
        ChatScreen chat = MessagingRun.openChat(1);
        MessagingRun.key(-6); // Menu
        MessagingRun.key(-2);
        MessagingRun.key(-5); // Emoticons
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ImagePickerDialog));
        MessagingRun.keys(-4, 2); // the third: wink
        assertEquals(";)", ((ImagePickerDialog) ScreenManager.getInstance().getCurrentScreen()).getSelectedText());
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() == chat));
        // The picker returned to the chat and left the emoticon's code as the input field's text.
        assertEquals(";)", ((TextInput) chat.inputPanel.getItems()[0]).getText());

        MessagingRun.key(-6);
        MessagingRun.key(-5); // Send
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(chat).equals(";)|")));
        java.lang.reflect.Field rows = TextLine.class.getDeclaredField("rows");
        rows.setAccessible(true);
        // rows is a TextLine's private layout, an array of runs for each row; this reads the
        // layout of the first message line.
        TextRun[][] runs = (TextRun[][]) rows.get(chat.messagePanel.getItems()[0]);
        // Type 2 is TextRun's emoticon kind, so the code became an image rather than plain text.
        assertEquals(2, runs[0][runs[0].length - 1].type); // "Me: " then the emoticon
    }
}
