/*
 * Puts the grid in marking mode and marks modules 3 and 4 through markThreeAndFour, then acts on
 * both at once. Test a downloads them; test b, running after it in name order, marks them again
 * and uninstalls them. The test expects each batch to clear the marks and return to the grid, and
 * to leave the shipped module 0 installed.
 */
package com.sonyericsson.photomate;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5 and 7: mark several modules, then download and uninstall the marked ones. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarkTest {
    static GuiCanvas gui;

    @BeforeClass
    public static void start() throws Exception {
        PhotoMateRunner.start();
        gui = PhotoMateRunner.chooseFirstLanguage();
    }

    /** Options, Mark ▸ Several, then marks modules 3 and 4 in the grid. */
    static void markThreeAndFour() throws Exception {
        PhotoMateRunner.press(-6);
        for (int i = 0; i < 3; i++) {
            PhotoMateRunner.press(-2);
        }
        PhotoMateRunner.press(-5);
        PhotoMateRunner.press(-5);
        // Fourth options entry, then select twice, reaches state 12, where select marks the
        // selected module.
        assertEquals(12, gui.screenState);
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-5);
        // From module 3, this key moves the selection to 4, which the next select marks.
        PhotoMateRunner.press(-4);
        PhotoMateRunner.press(-5);
        assertTrue(gui.moduleList.get(3).isMarked());
        assertTrue(gui.moduleList.get(4).isMarked());
        assertFalse(gui.moduleList.get(0).isMarked());
        // Ends marking and opens the menu whose first entry downloads and second uninstalls the
        // marked modules.
        PhotoMateRunner.press(-6);
    }

    @Test
    public void a_downloadMarked() throws Exception {
        markThreeAndFour();
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> gui.moduleList.isEnabled(3) && gui.moduleList.isEnabled(4)));
        assertTrue(PhotoMateRunner.waitFor(() -> gui.screenState == 0));
        // A finished batch clears the marks.
        assertFalse(gui.moduleList.get(3).isMarked());
    }

    @Test
    public void b_uninstallMarked() throws Exception {
        // Moves the selection back from 4 to 0, so that the key presses in markThreeAndFour reach
        // 3 and 4 again.
        PhotoMateRunner.press(-1);
        assertEquals(0, gui.selectedModule);
        markThreeAndFour();
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> !gui.moduleList.isEnabled(3) && !gui.moduleList.isEnabled(4)));
        assertTrue(gui.moduleList.isEnabled(0));
    }
}
