package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SMS wake-up: the handler registers its push connection, greets the server, keeps the session
 * ids in the record store; while the application does not show, the server's CIR SMS for a
 * session makes the handler fetch that community's messages, and only that one's.
 */
public class CirTest {
    @BeforeClass
    public static void start() throws Exception {
        // in files, as ./run 003 keeps them: both communities' sign-ins save their session ids
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        MessagingRun.rms = "file";
        MessagingRun.start("cirSessionTimeout: 300", "cirBaseWait: 300", "pollInterval: 300",
                "communityCount: 2", "userName-1: carol@chat.local", "password-1: carol1");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void wakesUpBySms() throws Exception {
        MessagingRun.contactList(0);
        assertTrue(MessagingRun.waitFor(() -> AppController.getSession(1).isSignedIn()));
        assertArrayEquals(new String[] {"sms://:" + MessagingRun.phonePort}, MessagingRun.pushRegistry.listConnections(false));
        Field stored = SmsCirHandler.class.getDeclaredField("sessionIds");
        stored.setAccessible(true);
        assertArrayEquals(new String[] {RequestDispatcher.getInstance().getSessionId(0), RequestDispatcher.getInstance().getSessionId(1)},
                (String[]) stored.get(new SmsCirHandler())); // read back from the record store
        Thread.sleep(2500); // the greeting goes 2 s after the start

        Display.getDisplay(ui.Main.instance).setCurrent(new Form("call")); // the application no longer shows
        Thread.sleep(1000); // keep-alives tell the server the sessions wait for a wake-up
        String bob = MessagingRun.signIn("bob@chat.local", "bob1");
        MessagingRun.ask("type=send", "session=" + bob, "arg0=alice@chat.local", "arg1=wake");
        assertTrue(MessagingRun.waitFor(() -> Conversations.getConversation(0, "bob@chat.local") != null));
        SmsCirHandler handler = ui.Main.instance.getSmsCirHandler();
        assertTrue(handler.receivedFlags[0]);
        assertFalse(handler.receivedFlags[1]);

        // an SMS that names no session fetches for every community
        byte[] sms = "0\nThello".getBytes("UTF-8");
        MessagingRun.ask("type=send", "session=" + MessagingRun.signIn("alice@chat.local", "alice1"), "arg0=carol@chat.local", "arg1=hi");
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(sms, sms.length, InetAddress.getByName("127.0.0.1"), MessagingRun.phonePort));
        }
        assertTrue(MessagingRun.waitFor(() -> Conversations.getConversation(1, "alice@chat.local") != null));
    }
}
