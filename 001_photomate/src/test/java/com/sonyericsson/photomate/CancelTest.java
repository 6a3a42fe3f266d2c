package com.sonyericsson.photomate;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import org.junit.Test;

/** Job 1: with the language known from the phone's locale the splash shows, and Cancel while loading exits. */
public class CancelTest {
    @Test
    public void cancelOnTheSplashExits() throws Exception {
        System.setProperty("microedition.locale", "en-UK");
        PhotoMateRunner.start();
        long end = System.currentTimeMillis() + 10000;
        while (!(PhotoMateRunner.display().getCurrent() instanceof SplashCanvas) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // Loading takes a few milliseconds here, so the key goes straight to the splash rather than through the event queue.
        ((SplashCanvas) PhotoMateRunner.display().getCurrent()).keyPressed(-7);
        assertTrue(GuiCanvas.skipRequested);
        // The emulator's own MIDlet list replaces the MIDlet once it has ended.
        assertTrue(PhotoMateRunner.waitFor(() -> PhotoMateRunner.display().getCurrent() instanceof List));
    }
}
