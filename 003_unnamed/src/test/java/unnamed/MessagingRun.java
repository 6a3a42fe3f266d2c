package unnamed;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the chat server stand-in on a free port and the real ui.Main headless against it, with
 * the part's JAD pointed at that port, and the SMS stand-in's push registry in place; the phone's
 * SMS port and the server's are free ports too. Each test class runs in a JVM of its own (the pom
 * sets reuseForks false), since the MIDlet starts once a JVM.
 */
final class MessagingRun {
    static HttpServer server;
    static String url;
    static int phonePort;
    static org.microemu.cldc.sms.SmsPushRegistry pushRegistry;
    /** Set by a test: the record store kind ("memory" or "file"), and what to do just before the MIDlet starts. */
    static String rms = "memory";
    static java.util.concurrent.Callable<?> beforeLaunch;

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts with the JAD, where each "name: value" given replaces that setting or is added. */
    static void start(String... settings) throws Exception {
        pushRegistry = org.microemu.cldc.sms.SmsPushRegistry.install();
        int port = freePort();
        int smsPort = freePort();
        phonePort = freePort();
        server = chatserver.ChatServer.start(port, "../stubs/chat/chat.txt", smsPort);
        url = "http://127.0.0.1:" + port + "/web/wv.dll";
        String jad = new String(Files.readAllBytes(Paths.get("messaging.jad")), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:8903/web/wv.dll", url)
                .replace("sms://:8905,", "sms://:" + phonePort + ",")
                .replace("smsPort: 8904", "smsPort: " + smsPort)
                + "DisplayUserCarousel: false\n"; // one select opens a chat, unless a test asks for the carousel
        for (String setting : settings) {
            String name = setting.substring(0, setting.indexOf(':') + 1);
            jad = jad.matches("(?s)(.*\n)?" + name + ".*") ? jad.replaceAll("(?m)^" + name + ".*$", setting) : jad + setting + "\n";
        }
        Path file = Files.createTempFile("messaging", ".jad");
        Files.write(file, jad.getBytes(StandardCharsets.UTF_8));
        if (beforeLaunch != null) {
            beforeLaunch.call();
        }
        org.microemu.app.Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", rms,
                "--appclassloader", "system", "--propertiesjad", file.toString(), "ui.Main"});
    }

    /** Waits for the contact list of the account to show. */
    static ContactListScreen contactList(int account) throws Exception {
        ContactListScreen list = ContactListScreen.getInstance(account);
        if (!waitFor(() -> ScreenManager.getInstance().getCurrentScreen() == list && list.getContactCount() > 0)) {
            throw new AssertionError("contact list " + account + " not shown");
        }
        settle();
        return list;
    }

    /** Waits up to 10 s for the condition. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Presses and releases a key (a MIDP key code), as the device would, once the screen has
     * settled, and waits until it settles again.
     */
    static void key(int keyCode) throws Exception {
        settle();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode); // to the same display: the key may end the MIDlet
        settle();
    }

    /**
     * Waits until the event thread has run what it was handed (keys, paints, posted tasks) and
     * what that handed on, and no slide or popup animation runs (keys are dropped while one does),
     * or the MIDlet is gone. The animation flag is set within setScreen, so it is read under its lock.
     */
    static void settle() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        java.lang.reflect.Field transitioning = ScreenManager.class.getDeclaredField("transitioning");
        transitioning.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        for (int calm = 0; calm < 2 && display != null;) {
            CountDownLatch ran = new CountDownLatch(1);
            display.getDisplay().callSerially(ran::countDown);
            while (!ran.await(20, TimeUnit.MILLISECONDS)) {
                if (MIDletBridge.getCurrentMIDlet() != midlet) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the screen does not settle");
                }
            }
            synchronized (ScreenManager.getInstance()) {
                calm = transitioning.getBoolean(ScreenManager.getInstance()) ? 0 : calm + 1;
            }
        }
    }

    static void keys(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(keyCode);
        }
    }

    /** Types small letters with the digit keys, tapping each key as often as the letter needs. */
    static void type(String text) throws Exception {
        String[] keys = {" 0", ".,?!1@'-", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
        int last = -1;
        for (char c : text.toCharArray()) {
            for (int k = 0; k < keys.length; k++) {
                int taps = keys[k].indexOf(c) + 1;
                if (taps > 0) {
                    if (k == last) {
                        Thread.sleep(1100); // the next tap starts a new letter
                    }
                    keys('0' + k, taps);
                    last = k;
                    break;
                }
            }
        }
    }

    /** The text of the dialog on top, or null when none shows. */
    static String dialogText() {
        Screen top = ScreenManager.getInstance().getCurrentScreen();
        if (!(top instanceof PopupScreen) || top.menu.getItems().length != 2) {
            return null;
        }
        return ((PreviewPanel) top.menu.getItems()[1]).text;
    }

    /** Sends a request to the chat server as another client would, and returns the answer. */
    static String ask(String... lines) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                answer.write(buffer, 0, n);
            }
        }
        return answer.toString("UTF-8");
    }

    /** Signs in as another user and returns the session id. */
    static String signIn(String user, String password) throws Exception {
        return ask("type=login", "arg0=" + user, "arg1=" + password).split("\t")[1].trim();
    }

    /** Signs in as another user and returns that user's roster as the server gives it. */
    static String rosterOf(String user, String password) throws Exception {
        return ask("type=roster", "session=" + signIn(user, password));
    }

    /** From a list just shown, opens the chat on the given row (group headers count as rows). */
    static ChatScreen openChat(int row) throws Exception {
        keys(-2, 2 + row);
        key(-5);
        if (!waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ChatScreen)) {
            throw new AssertionError("no chat");
        }
        return (ChatScreen) ScreenManager.getInstance().getCurrentScreen();
    }

    /** The texts of the chat's lines. */
    static String lines(ChatScreen chat) {
        StringBuilder text = new StringBuilder();
        for (Sprite line : chat.messagePanel.getItems()) {
            text.append(((TextLine) line).getText()).append('|');
        }
        return text.toString();
    }
}
