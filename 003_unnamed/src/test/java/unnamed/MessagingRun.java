package unnamed;

import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.microemu.MIDletBridge;

/**
 * Starts the chat server stand-in on a free port and the real ui.Main headless against it, with
 * the part's JAD pointed at that port. Each test class runs in a JVM of its own (the pom sets
 * reuseForks false), since the MIDlet starts once a JVM.
 */
final class MessagingRun {
    static HttpServer server;

    static void start(String password) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = chatserver.ChatServer.start(port, "../stubs/chat/chat.txt");
        String jad = new String(Files.readAllBytes(Paths.get("messaging.jad")), StandardCharsets.UTF_8)
                .replace("127.0.0.1:8903", "127.0.0.1:" + port)
                .replace("password: alice1", "password: " + password);
        Path file = Files.createTempFile("messaging", ".jad");
        Files.write(file, jad.getBytes(StandardCharsets.UTF_8));
        org.microemu.app.Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "--propertiesjad", file.toString(), "ui.Main"});
    }

    /** Waits up to 10 s for the condition. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Presses and releases a key (a MIDP key code), as the device would. */
    static void key(int keyCode) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(100);
    }
}
