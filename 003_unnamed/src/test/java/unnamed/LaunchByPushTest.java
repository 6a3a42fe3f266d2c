package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * A start with an SMS waiting at the registered push port (launch by push) opens the contact list
 * of the community whose stored session id the SMS names, not the default one; after Exit, the
 * server's SMS for a session starts it again, on that session's community.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchByPushTest {
    @BeforeClass
    public static void start() throws Exception {
        // what a previous run left: the session ids of both communities in the record store
        Path home = Files.createTempDirectory("home");
        System.setProperty("user.home", home.toString());
        ByteArrayOutputStream ids = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(ids);
        out.writeUTF("old-session-0");
        out.writeUTF("old-session-1");
        RecordStoreImpl store = new RecordStoreImpl(new MemoryRecordStoreManager(), "SMSCIR_HANDLER");
        store.setOpen(true);
        store.addRecord(ids.toByteArray(), 0, ids.size());
        Path suite = Files.createDirectories(home.resolve(".microemulator/suite-null"));
        try (DataOutputStream file = new DataOutputStream(Files.newOutputStream(suite.resolve("SMSCIR_HANDLER.rs")))) {
            store.write(file);
        }
        MessagingRun.rms = "file";
        MessagingRun.beforeLaunch = () -> {
            // and its push registration, at whose port the server's SMS waits
            MessagingRun.pushRegistry.registerConnection("sms://:" + MessagingRun.phonePort, "ui.Main", "*");
            byte[] sms = "0\nTCIR old-session-1".getBytes("UTF-8");
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(sms, sms.length, InetAddress.getByName("127.0.0.1"), MessagingRun.phonePort));
            }
            return MessagingRun.waitFor(() -> MessagingRun.pushRegistry.listConnections(true).length == 1);
        };
        MessagingRun.start("communityCount: 2", "userName-1: carol@chat.local", "password-1: carol1",
                "cirSessionTimeout: 300", "cirBaseWait: 300");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void a_opensTheCommunityTheSmsNames() throws Exception {
        MessagingRun.contactList(1);
    }

    @Test
    public void b_startsAgainAfterExitOnTheServersSms() throws Exception {
        ui.Main first = ui.Main.instance;
        Thread.sleep(2500); // the greeting goes 2 s after the start
        MessagingRun.key(-6); // Options
        MessagingRun.keys(-2, 3);
        MessagingRun.key(-5); // Exit
        assertTrue(MessagingRun.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof ui.Main)));
        Thread.sleep(1000); // keep-alives tell the server the sessions wait for a wake-up
        MessagingRun.ask("type=send", "session=" + MessagingRun.signIn("alice@chat.local", "alice1"), "arg0=carol@chat.local", "arg1=hi");
        assertTrue(MessagingRun.waitFor(() -> ui.Main.instance != first && ScreenManager.getInstance().isShown()));
        MessagingRun.contactList(1);
    }
}
