package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Up from the input selects the last line of the chat; Text options shows its text. */
public class TextOptionsTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start();
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void showsTheSelectedLine() throws Exception {
        MessagingRun.contactList(0);
        ChatScreen chat = MessagingRun.openChat(1);
        MessagingRun.type("ok");
        MessagingRun.key(-6);
        MessagingRun.key(-5); // Send
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(chat).equals("ok|")));
        MessagingRun.key(-1); // up to the line
        MessagingRun.key(-6);
        MessagingRun.key(-5); // Text options
        assertTrue(MessagingRun.waitFor(() -> "ok".equals(MessagingRun.dialogText())));
    }
}
