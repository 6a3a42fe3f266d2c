package com.sonyericsson.photomate;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1-3: splash, first-run language chooser, module grid. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        PhotoMateRunner.start();
    }

    @Test
    public void languageChoiceLeadsToTheModuleGrid() throws Exception {
        assertTrue(PhotoMateRunner.waitFor(() -> PhotoMateRunner.display().getCurrent() instanceof MenuCanvas));
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> PhotoMateRunner.display().getCurrent() == GuiCanvas.getInstance()));
        GuiCanvas gui = GuiCanvas.getInstance();
        assertEquals(0, gui.screenState);
        assertEquals("de-DE", PhotoMate.getInstance().language);
        assertEquals(5, gui.moduleList.modules.length);
        assertTrue(gui.moduleList.isEnabled(0));
        assertFalse(gui.moduleList.isEnabled(3));
    }
}
