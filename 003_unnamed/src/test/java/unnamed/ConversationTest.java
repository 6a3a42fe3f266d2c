/*
 * Fills a conversation from a second session before the chat opens, then checks what the chat
 * screen shows as messages and presence arrive, and what sending to an offline contact adds.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The conversation view: the server's history, cut to maxMsgsNumber lines, the time of the last
 * message, unread messages reset, a notice of the contact's presence, and a system message.
 */
public class ConversationTest {
    @BeforeClass
    public static void start() throws Exception {
        // maxMsgsNumber 3 keeps only the last three lines; with enableSendingToOffline, a message
        // to an offline contact is followed by a system message.
        MessagingRun.start("pollInterval: 300", "maxMsgsNumber: 3", "supportLastMessageTime: true", "enableSendingToOffline: true");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void showsTheConversation() throws Exception {
        MessagingRun.contactList(0);
        String bob = MessagingRun.signIn("bob@chat.local", "bob1");
        for (int i = 1; i <= 5; i++) {
            MessagingRun.ask("type=send", "session=" + bob, "arg0=alice@chat.local", "arg1=m" + i);
        }
        ContactList roster = Engine.getInstance().getAccount(0).roster;
        assertTrue(MessagingRun.waitFor(() -> roster.unreadCounter.get("bob@chat.local") == 5));
        ChatScreen chat = MessagingRun.openChat(1);
        // Five messages capped at three: m1 and m2 drop, leaving m3|m4|m5|.
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(chat).equals("m3|m4|m5|")));
        assertEquals(0, roster.unreadCounter.get("bob@chat.local"));
        String time = TextUtils.formatTime(Conversations.getConversation(0, "bob@chat.local").getLastMessageTime());
        // The input panel's first item shows the last message time as HH:MM, formatted by
        // TextUtils.formatTime.
        assertEquals(Strings.format(0, Strings.LAST_MESSAGE_TIME, time), ((TextLine) chat.inputPanel.getItems()[0]).getText());

        MessagingRun.ask("type=status", "session=" + bob, "arg0=away");
        // The presence notice is a fourth line, so the cap drops m3.
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(chat).equals("m4|m5|Now away|")));

        MessagingRun.key(-7); // Back, then to Dave, who is offline
        MessagingRun.contactList(0);
        MessagingRun.keys(-2, 3);
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() != chat
                && ScreenManager.getInstance().getCurrentScreen() instanceof ChatScreen));
        ChatScreen dave = (ChatScreen) ScreenManager.getInstance().getCurrentScreen();
        MessagingRun.type("hi");
        MessagingRun.key(-6);
        MessagingRun.key(-5);
        // Sending to offline Dave here shows this system message after the text, not the offline
        // notice that ChatTest expects.
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.lines(dave).equals("hi|" + SystemMessages.getText(1, 0) + "|")));
    }
}
