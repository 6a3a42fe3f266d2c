package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * A start with an SMS waiting at the registered push port (launch by push) opens the contact list
 * of the community whose stored session id the SMS names, not the default one.
 */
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
        MessagingRun.start("communityCount: 2", "userName-1: carol@chat.local", "password-1: carol1");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void opensTheCommunityTheSmsNames() throws Exception {
        MessagingRun.contactList(1);
    }
}
