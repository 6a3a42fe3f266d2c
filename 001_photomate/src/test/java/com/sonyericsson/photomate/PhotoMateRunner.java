package com.sonyericsson.photomate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import moduleserver.ModuleServer;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts the module server stand-in on a free port and the real PhotoMate MIDlet headless, once per JVM. */
final class PhotoMateRunner {
    static ModuleServer server;

    static void start(String... jadChanges) throws Exception {
        server = new ModuleServer(0, new File("../stubs/modules"), new File("src/main/resources"));
        String jad = new String(Files.readAllBytes(new File("photomate.jad").toPath()), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:8901/", "http://127.0.0.1:" + server.getPort() + "/");
        for (int i = 0; i < jadChanges.length; i += 2) {
            jad = jad.replaceAll("(?m)^" + jadChanges[i] + ": .*$", jadChanges[i] + ": " + jadChanges[i + 1]);
        }
        File jadFile = new File("target/test-" + System.nanoTime() + ".jad");
        Files.write(jadFile.toPath(), jad.getBytes(StandardCharsets.UTF_8));
        org.microemu.app.Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jadFile.getPath(),
                "com.sonyericsson.photomate.PhotoMate"});
    }

    /** Answers the first-run language list with its first entry and waits for the module grid. */
    static GuiCanvas chooseFirstLanguage() throws InterruptedException {
        waitFor(() -> display().getCurrent() instanceof MenuCanvas);
        press(-5);
        waitFor(() -> display().getCurrent() == GuiCanvas.getInstance() && GuiCanvas.getInstance().screenState == 0);
        return GuiCanvas.getInstance();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) throws InterruptedException {
        display().keyPressed(key);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static boolean waitFor(Condition c) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            try {
                if (c.holds()) {
                    return true;
                }
            } catch (Exception e) {
                // not there yet
            }
            Thread.sleep(50);
        }
        return false;
    }
}
