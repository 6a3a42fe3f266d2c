/*
 * Exercises downloading, uninstalling and updating modules against the module server that
 * PhotoMateRunner starts, driving the real MIDlet only through key presses and reading the
 * GuiCanvas fields it exposes. The tests run in name order and share one emulator, one RMS and one
 * GuiCanvas, so each one starts from the screen and module set the previous one left behind.
 * Network work runs in the background, so results are polled with waitFor rather than asserted at
 * once. drawnTexts captures what the grid paints, to check labels that exist only on screen.
 */
package com.sonyericsson.photomate;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import javax.microedition.rms.RecordStore;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3-6: download a module from the server, uninstall it, check for updates, update one and all. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest {
    /**
     * Set once in start and shared by every test; the tests depend on its state carrying over from
     * one test to the next.
     */
    static GuiCanvas gui;

    @BeforeClass
    public static void start() throws Exception {
        PhotoMateRunner.start();
        gui = PhotoMateRunner.chooseFirstLanguage();
    }

    /** The texts the screen draws now, each between "|". */
    static String drawnTexts() {
        // A 240x320 offscreen image with a matching clip, so paint draws the whole screen rather
        // than a clipped part of it.
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        StringBuffer drawn = new StringBuffer("|");
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, 240, 320);
        // drawString is overridden to record each string instead of drawing it, so two labels "A"
        // and "B" give "|A|B|"; the other drawing calls still go to the image.
        gui.paint(new J2SEDisplayGraphics(g, image) {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.append(s).append('|');
            }
        });
        return drawn.toString();
    }

    @Test
    public void a_downloadInstallsIntoRmsAndOpensTheModule() throws Exception {
        // One press moves the grid selection from 0 to 3, a module that is not installed at start.
        PhotoMateRunner.press(-2);
        assertEquals(3, gui.selectedModule);
        PhotoMateRunner.press(-5);
        assertEquals(3, gui.screenState);
        PhotoMateRunner.press(-5);
        // The download runs in the background; waitFor polls every 50 ms for up to 600 rounds,
        // about 30 seconds.
        assertTrue(PhotoMateRunner.waitFor(() -> gui.screenState == 1));
        assertTrue(gui.moduleList.isEnabled(3));
        // In RMS mode each downloaded module gets its own record store named after its id.
        assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("se_photomate_module_3"));
        // The update flag is cleared later than the download itself, so it is polled as well.
        assertTrue(PhotoMateRunner.waitFor(() -> !gui.moduleList.get(3).isUpdateNeeded()));
    }

    @Test
    public void b_uninstallRemovesADownloadedModuleButNotAShippedOne() throws Exception {
        PhotoMateRunner.press(-6);
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> gui.screenState == 0));
        // On the downloaded module 3 this key leads to state 4, which the next select confirms.
        PhotoMateRunner.press(-8);
        assertEquals(4, gui.screenState);
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> !gui.moduleList.isEnabled(3)));

        // Back on module 0, the same key leads to state 5 instead; after select, module 0 is still
        // enabled, so a shipped module stays installed.
        PhotoMateRunner.press(-1);
        assertEquals(0, gui.selectedModule);
        PhotoMateRunner.press(-8);
        assertEquals(5, gui.screenState);
        PhotoMateRunner.press(-5);
        assertTrue(gui.moduleList.isEnabled(0));
    }

    @Test
    public void c_checkForUpdatesFindsTheNewerVersionAndTheNewModule() throws Exception {
        assertTrue(PhotoMateRunner.waitFor(() -> gui.screenState == 0));
        assertFalse(gui.moduleList.get(1).isUpdateNeeded());
        PhotoMateRunner.press(-6);
        PhotoMateRunner.press(-5);
        // The check is done once the list has grown to six modules and the grid is shown again.
        assertTrue(PhotoMateRunner.waitFor(() -> gui.moduleList.modules.length == 6 && gui.screenState == 0));
        assertTrue(gui.moduleList.get(1).isUpdateNeeded());
        assertFalse(gui.moduleList.get(0).isUpdateNeeded());
        // The local index is CRLF-separated lines with =key= markers, so the new module 5 appears
        // with its en-UK name.
        String index = new String(ModuleDownloader.getInstance().readFile(gui.storagePath + gui.localIndexFile), "UTF-8");
        assertTrue(index.contains("=id=\r\n5\r\n=name=\r\n=en-UK=\r\nSelf-timer\r\n"));
        PhotoMateRunner.press(-4);
        // Selecting module 1, which now needs an update, makes the grid draw its label with a
        // trailing " *".
        assertTrue(PhotoMateRunner.waitFor(() -> drawnTexts().contains("|Landscape *|")));
    }

    @Test
    public void d_updateSelectedOpensTheDownloadedVersionAndTheGridShowsItsNewName() throws Exception {
        PhotoMateRunner.press(-6);
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-5);
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> gui.screenState == 1));
        ModuleDocument module = gui.moduleList.get(1);
        assertEquals(3, module.getSectionCount());
        // Images load after the module opens, so this waits for the third section's image to
        // arrive.
        assertTrue(PhotoMateRunner.waitFor(() -> ((ImageEntry) module.getSection(2).getItem(2)).image != null));
        PhotoMateRunner.press(-6);
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> gui.screenState == 0 && !module.isUpdateNeeded()));
        // After the update the grid draws the new name without the " *" mark.
        assertTrue(PhotoMateRunner.waitFor(() -> drawnTexts().contains("|Landscape and zoom|")));
    }

    @Test
    public void e_updateAllAfterUpdateSelectedEndsOnTheGrid() throws Exception {
        PhotoMateRunner.press(-6);
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-5);
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-5);
        // Module 5, found by the check in test c, becomes installed and the run ends on the grid.
        assertTrue(PhotoMateRunner.waitFor(() -> gui.moduleList.isEnabled(5) && gui.screenState == 0));
    }
}
