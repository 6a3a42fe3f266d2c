/*
 * Opens shipped module 0 once in start and steps through its sections in name-ordered tests, each
 * one starting where the last left off. The tests cover the jad-filled bullet text, the one-time
 * before/after hint and image toggling, and a clip that plays once on its own and then on select.
 * Finishing the last section returns to the grid. Two further checks stand alone: wrapText on a
 * word wider than the line, and that the emulator's player list holds no open audio/midi player.
 */
package com.sonyericsson.photomate;

import static org.junit.Assert.*;

import java.util.List;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;
import org.microemu.MIDletBridge;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 8, 11 and 14: the module viewer, the before/after hint, the clip, placeholders. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViewerTest {
    static GuiCanvas gui;

    @BeforeClass
    public static void start() throws Exception {
        PhotoMateRunner.start();
        gui = PhotoMateRunner.chooseFirstLanguage();
        // Select only loads a module whose first section the start has not loaded yet.
        assertTrue(PhotoMateRunner.waitFor(() -> gui.moduleList.get(0).isSectionLoaded(0)));
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> gui.screenState == 1));
    }

    @Test
    public void a_sectionTextsTakeTheJadValues() throws Exception {
        ModuleDocument module = gui.moduleList.get(0);
        // Item 3 of section 1 is a text item whose wrapped lines, at 220 pixels in en-UK, should
        // hold the value taken from the jad.
        WrappedTextCache bullet = (WrappedTextCache) module.getSection(1).getItem(3);
        String text = String.join(" ", bullet.getWrappedLines("en-UK", Fonts.fontSmall, 220));
        assertTrue(text, text.contains("key 4"));
    }

    @Test
    public void b_beforeAfterImageShowsTheHintOnceAndToggles() throws Exception {
        // Moves the viewer from section 0 to section 1.
        PhotoMateRunner.press(-4);
        assertEquals(1, gui.moduleDrawer.sectionIndex);
        // At most 12 steps down, so a hint that never shows fails on the assert below rather than
        // looping forever.
        for (int i = 0; i < 12 && gui.screenState != 16; i++) {
            PhotoMateRunner.press(-2);
        }
        assertEquals(16, gui.screenState);
        // The flag is set when the hint shows, so the hint does not show again.
        assertTrue(PhotoMate.getInstance().hasDiscoveredImageBA);
        PhotoMateRunner.press(-5);
        assertEquals(1, gui.screenState);
        ImagePair pair = (ImagePair) gui.moduleList.get(0).getSection(1).getItem(2);
        PhotoMateRunner.press(-5);
        // Each select swaps the pair between index 0 and 1.
        assertEquals(1, pair.index);
        PhotoMateRunner.press(-5);
        assertEquals(0, pair.index);
    }

    @Test
    public void c_theClipPlaysOnceByItselfThenOnSelect() throws Exception {
        PhotoMateRunner.press(-4);
        assertEquals(2, gui.moduleDrawer.sectionIndex);
        ClipModule clip = (ClipModule) gui.moduleList.get(0).getSection(2).getItem(1);
        assertTrue(PhotoMateRunner.waitFor(() -> clip.getState() == javax.microedition.media.Player.STARTED));
        // The clip stops by itself after one play, and the drawer clears clipPlaying.
        assertTrue(PhotoMateRunner.waitFor(() -> !gui.moduleDrawer.clipPlaying && clip.getState() != javax.microedition.media.Player.STARTED));
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> clip.getState() == javax.microedition.media.Player.STARTED));
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> clip.getState() != javax.microedition.media.Player.STARTED));
    }

    @Test
    public void d_finishOnTheLastSectionReturnsToTheGrid() throws Exception {
        PhotoMateRunner.press(-4);
        assertEquals(2, gui.moduleDrawer.sectionIndex);
        // Moves down and selects at most 20 times until the viewer leaves state 1.
        for (int i = 0; i < 20 && gui.screenState == 1; i++) {
            PhotoMateRunner.press(-2);
            PhotoMateRunner.press(-5);
        }
        assertEquals(0, gui.screenState);
    }

    @Test
    public void e_aWordWiderThanTheLineLosesNoTextToTheWordAfterIt() throws Exception {
        Font font = Fonts.fontSmall;
        // The width fits only the first 17 letters of the 21-letter first word, so that word must
        // be split across lines. Joining with "" must give back every letter, with only the space
        // dropped at the break.
        String[] lines = StringUtils.wrapText("Aufnahmeeinstellungen Blitzlichtmodus",
                font.stringWidth("Aufnahmeeinstellu"), font, "de-DE");
        assertEquals("AufnahmeeinstellungenBlitzlichtmodus", String.join("", lines));
    }

    @Test
    public void f_theVideoProbeLeavesNoPlayerOpen() throws Exception {
        java.lang.reflect.Field field = MIDletBridge.class.getDeclaredField("players");
        field.setAccessible(true);
        // A probe that a repaint runs meanwhile closes its player once it has answered.
        assertTrue(PhotoMateRunner.waitFor(() -> {
            // toArray copies the list first, so players added or removed during the check do not
            // disturb the loop.
            for (Object o : ((List<?>) field.get(null)).toArray()) {
                Player p = (Player) o;
                if (p.getState() != Player.CLOSED && "audio/midi".equals(p.getContentType())) return false;
            }
            return true;
        }));
    }
}
