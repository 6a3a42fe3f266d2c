package com.sonyericsson.photomate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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

    /**
     * Waits for the first-run language list and for the start to have built the module grid
     * behind it: a choice made before that ends on the splash screen (the list's next paint marks
     * the start cancelled, so the grid is never shown).
     */
    static boolean languageList() throws Exception {
        java.lang.reflect.Field started = PhotoMate.class.getDeclaredField("appStarted");
        started.setAccessible(true);
        return waitFor(() -> display().getCurrent() instanceof MenuCanvas && started.getBoolean(PhotoMate.getInstance()));
    }

    /** Answers the first-run language list with its first entry and waits for the module grid. */
    static GuiCanvas chooseFirstLanguage() throws Exception {
        languageList();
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
        settle();
    }

    /**
     * Waits until the event thread, which MicroEmulator queues keys on, has run what it was
     * handed and what that handed on, or the MIDlet is gone.
     */
    static void settle() throws InterruptedException {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = display();
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0; i < 2; i++) {
            CountDownLatch ran = new CountDownLatch(1);
            display.getDisplay().callSerially(ran::countDown);
            while (!ran.await(20, TimeUnit.MILLISECONDS)) {
                if (MIDletBridge.getCurrentMIDlet() != midlet || System.currentTimeMillis() > end) {
                    return;
                }
            }
        }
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
