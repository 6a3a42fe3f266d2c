package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import navserver.NavServer;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.JadProperties;
import org.microemu.util.MemoryRecordStoreManager;

/** Starts the navigation server stand-in and the real MIDlet in this JVM, with the JAD's settings. */
final class NavigatorRunner {
    static NavServer server;
    static NavigatorMidlet midlet;
    static DisplayAccess display;
    /** The last URL the MIDlet asked the phone to open (a call is "tel:..."). */
    static volatile String platformRequest;

    /** Points the JSR-179 stand-in at a track file holding these "lat lon course speed" lines. */
    static void track(String lines) throws Exception {
        File file = File.createTempFile("track", ".txt");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), lines.getBytes("UTF-8"));
        System.setProperty("location.track", file.getPath());
    }

    static int freePort() throws Exception {
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** Starts the MIDlet in BlueCove's emulated Bluetooth world, whose registry is on the port, and logs in as demo. */
    static void startWithBluetooth(int registryPort) throws Exception {
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(registryPort));
        start(true);
        logIn("demo", "demo");
        waitForScreen(100);
    }

    /** Starts the MIDlet; with a server the JAD points at it, else at a port nobody listens on. */
    static void start(boolean withServer) throws Exception {
        int port;
        if (withServer) {
            server = new NavServer(0, new File("../stubs/navserver"));
            server.start();
            port = server.port();
        } else {
            port = freePort();
        }
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String name) { return NavigatorRunner.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { platformRequest = url; return false; }
        };
        Common common = new Common(context);
        MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        common.setRecordStoreManager(rms);
        rms.init(common);
        common.setDevice(DeviceImpl.create(context, NavigatorRunner.class.getClassLoader(),
                "org/microemu/device/large/device.xml", J2SEDevice.class));
        String jad = new String(java.nio.file.Files.readAllBytes(new File("navigator.jad").toPath()), StandardCharsets.UTF_8)
                .replace("127.0.0.1:8902", "127.0.0.1:" + port);
        JadProperties properties = new JadProperties();
        properties.read(new ByteArrayInputStream(jad.getBytes(StandardCharsets.UTF_8)));
        Field field = Common.class.getDeclaredField("jad");
        field.setAccessible(true);
        field.set(common, properties);

        midlet = new NavigatorMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.startApp();
        display = access.getDisplayAccess();
    }

    static void stop() {
        if (server != null) server.stop();
    }

    /** Waits up to 10 s for the screen with the id to be shown. */
    static void waitForScreen(int id) throws InterruptedException {
        for (int i = 0; i < 500 && state() != id; i++) {
            Thread.sleep(20);
        }
        assertEquals("shown screen", id, state());
    }

    /** Waits for the login form, fills it in and answers OK; gives the form's prompt. */
    static String logIn(String user, String password) throws Exception {
        for (int i = 0; i < 500 && !(display.getCurrent() instanceof Form); i++) Thread.sleep(20);
        Form form = (Form) display.getCurrent();
        String prompt = ((StringItem) form.get(0)).getText();
        ((TextField) form.get(2)).setString(user);
        ((TextField) form.get(3)).setString(password);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(form)) {
            if (((Command) c).getCommandType() == Command.OK) display.commandAction((Command) c, form);
        }
        for (int i = 0; i < 500 && display.getCurrent() == form; i++) Thread.sleep(20);
        return prompt;
    }

    /** The id of the shown screen, -1 before the controller has its views. */
    static int state() {
        NavController app = midlet.m_pApp;
        return (app == null || app.navigationController == null) ? -1 : app.getQueueState();
    }

    /** A key as the canvas gets it: MIDP codes, soft keys -6/-7, select -5, clear -8. */
    static void press(int keyCode) {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    /** Waits for the help page (view 7) and gives its title, once its texts are in. */
    static String helpTitle() throws Exception {
        waitForScreen(7);
        Field title = MenuForm.class.getDeclaredField("title");
        title.setAccessible(true);
        TextBlock text = (TextBlock) title.get(shown());
        for (int i = 0; i < 500 && !text.hasText(); i++) Thread.sleep(20);
        return text.getText(false);
    }

    static Action shown() {
        return midlet.m_pApp.getAction(midlet.m_pApp.getQueueState(), null);
    }
}
