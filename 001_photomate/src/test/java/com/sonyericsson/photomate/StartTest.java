/*
 * Starts the MIDlet once with the default jad and checks the first run in two ordered tests. The
 * first answers the language list with its second entry and expects the German module grid. The
 * second, relying on that state, moves the selection to module 1 and opens help from the options
 * menu.
 */
package com.sonyericsson.photomate;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2, 3 and 10: first-run language chooser, module grid, help. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        PhotoMateRunner.start();
    }

    @Test
    public void a_languageChoiceLeadsToTheModuleGrid() throws Exception {
        // Waits for both the list and the built grid; a choice made too early would leave the app
        // on the splash.
        assertTrue(PhotoMateRunner.languageList());
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> PhotoMateRunner.display().getCurrent() == GuiCanvas.getInstance()));
        GuiCanvas gui = GuiCanvas.getInstance();
        assertEquals(0, gui.screenState);
        assertEquals("de-DE", PhotoMate.getInstance().language);
        assertEquals(5, gui.moduleList.modules.length);
        assertTrue(gui.moduleList.isEnabled(0));
        // Module 0 ships installed; module 3 must be downloaded first.
        assertFalse(gui.moduleList.isEnabled(3));
    }

    @Test
    public void b_gridSelectionAndHelp() throws Exception {
        GuiCanvas gui = GuiCanvas.getInstance();
        // One press moves the selection from module 0 to 1.
        PhotoMateRunner.press(-4);
        assertEquals(1, gui.selectedModule);
        assertEquals("Landschaft", gui.moduleList.getLabel(1));
        PhotoMateRunner.press(-6);
        // Five steps down select the sixth options entry, which opens state 9 with text string 17
        // as its body.
        for (int i = 0; i < 5; i++) {
            PhotoMateRunner.press(-2);
        }
        PhotoMateRunner.press(-5);
        assertEquals(9, gui.screenState);
        assertEquals(gui.menuBuilder.getString(17), gui.mainText);
        assertEquals("Hilfe", gui.mainItems.elementAt(5));
    }
}
