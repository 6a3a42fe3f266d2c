/*
 * Runs the MIDlet in file-system mode on a fresh user.home, where the shipped modules and local
 * index are copied into storage before start. Before starting, it writes preferences with fr-FR
 * already chosen. It also rewrites two stored files so that the index reader and the module loader
 * meet unusual input: keys of the last index entry out of order, and a module whose document has
 * no sections. The tests run in name order: the first three check the state after start, b
 * downloads module 3 into storage and c changes the language from the viewer that b leaves open.
 */
package com.sonyericsson.photomate;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2, 4 and 13 in FS mode: the stored language is used at start, downloads go into storagePath. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileSystemTest {
    static GuiCanvas gui;
    static Path storage;

    @BeforeClass
    public static void start() throws Exception {
        // nanoTime gives each run its own directory, so files left over from an earlier run cannot
        // be found.
        File home = new File("target/fs-home-" + System.nanoTime()).getAbsoluteFile();
        // The emulator's file-system roots are resolved under user.home, so storage is the
        // photomate folder of root1 in this new directory.
        System.setProperty("user.home", home.getPath());
        storage = home.toPath().resolve(".microemulator/filesystem/root1/photomate");
        Path resources = new File("src/main/resources").toPath();
        try (Stream<Path> files = Files.walk(resources)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = resources.relativize(p).toString();
                if (name.startsWith("module_") || name.equals("localindex.txt")) {
                    Files.createDirectories(storage.resolve(name).getParent());
                    Files.copy(p, storage.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // CRLF-separated "key: value" lines; setting hasDiscoveredImageBA skips the before/after
        // hint.
        Files.write(storage.resolve("preferences.txt"), "microLocale: fr-FR\r\nhasDiscoveredImageBA: true".getBytes("UTF-8"));
        // The last module lists its description before its state and versions.
        String index = new String(Files.readAllBytes(storage.resolve("localindex.txt")), "UTF-8");
        int installed = index.lastIndexOf("=installed=");
        int description = index.lastIndexOf("=description=");
        // Moves the last entry's text from =description= to the end ahead of =installed=: with
        // installed at i and description at d > i, the result is [0,i) + [d,end) + [i,d).
        index = index.substring(0, installed) + index.substring(description) + index.substring(installed, description);
        Files.write(storage.resolve("localindex.txt"), index.getBytes("UTF-8"));
        // A module with no pages yet: its document is the header alone.
        String data = new String(Files.readAllBytes(storage.resolve("module_1/1.data")), "UTF-8");
        // Keeps only the text before the first "=section=".
        Files.write(storage.resolve("module_1/1.data"), data.substring(0, data.indexOf("=section=")).getBytes("UTF-8"));
        PhotoMateRunner.start();
        // The start may show the splash first, so the test waits for either screen, then for the
        // grid in state 0.
        assertTrue(PhotoMateRunner.waitFor(() -> PhotoMateRunner.display().getCurrent() instanceof SplashCanvas
                || PhotoMateRunner.display().getCurrent() == GuiCanvas.getInstance()));
        assertTrue(PhotoMateRunner.waitFor(() -> PhotoMateRunner.display().getCurrent() == GuiCanvas.getInstance()
                && GuiCanvas.getInstance().screenState == 0));
        gui = GuiCanvas.getInstance();
    }

    @Test
    public void a_theStoredLanguageIsUsedWithoutAsking() throws Exception {
        assertFalse(PhotoMate.getInstance().runningOnRms);
        assertEquals("fr-FR", PhotoMate.getInstance().language);
        // The fr-FR label of module 0 is taken from the stored locale, with no language list
        // shown.
        assertEquals("Portrait", gui.moduleList.getLabel(0));
    }

    @Test
    public void a2_theIndexIsReadToItsLastLine() throws Exception {
        // All five entries are read, including the reordered last one.
        assertEquals(5, gui.moduleList.modules.length);
    }

    @Test
    public void a3_theModuleAfterOneWithNoPagesLoads() throws Exception {
        // Module 2 loading its first section shows that loading did not stop at the empty module
        // 1.
        assertTrue(PhotoMateRunner.waitFor(() -> gui.moduleList.get(2).isSectionLoaded(0)));
    }

    @Test
    public void b_downloadUnpacksIntoStoragePath() throws Exception {
        // Moves the selection from 0 to module 3, the one not installed.
        PhotoMateRunner.press(-2);
        PhotoMateRunner.press(-5);
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> gui.screenState == 1));
        assertTrue(Files.exists(storage.resolve("module_3/3.data")));
        assertTrue(PhotoMateRunner.waitFor(() -> !gui.moduleList.get(3).isUpdateNeeded()));
        // (?s) lets .* cross the CRLF line ends; the index must hold, after id 3, installed true
        // followed by localversion 1.0.
        assertTrue(PhotoMateRunner.waitFor(() -> new String(Files.readAllBytes(storage.resolve("localindex.txt")), "UTF-8")
                .matches("(?s).*=id=\r\n3\r\n.*?=installed=\r\ntrue\r\n=localversion=\r\n1\\.0\r\n.*")));
    }

    @Test
    public void c_languageChangeFromTheViewerIsStoredInThePreferences() throws Exception {
        PhotoMateRunner.press(-6);
        PhotoMateRunner.press(-5);
        // From the viewer that test b left open, options then select reach state 10, the language
        // list.
        assertEquals(10, gui.screenState);
        PhotoMateRunner.press(-1);
        PhotoMateRunner.press(-1);
        // Two presses of -1 move the list from fr-FR to de-DE, as the next assert shows.
        PhotoMateRunner.press(-5);
        assertEquals("de-DE", PhotoMate.getInstance().language);
        // Button labels are rebuilt in the new language at once.
        assertEquals("Öffnen", gui.buttonLabels.elementAt(1));
        String prefs = new String(Files.readAllBytes(storage.resolve("preferences.txt")), "UTF-8");
        // The new locale is written back as the first line of the preferences file.
        assertTrue(prefs, prefs.startsWith("microLocale: de-DE\r\n"));
    }
}
