/*
 * Drives one MIDlet session through login, the main menu, help, preferences and exit, using key
 * presses and polling the shown screen id. The tests share that session and whatever screen each
 * one leaves behind, so they run in name order. Every test before z_ leaves the main menu (screen
 * 100) shown, and z_ runs last because it exits the application.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The navigation MIDlet against the server stand-in: login, session, main menu, help and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigatorTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.start(true);
        // logIn returns the prompt of the form it filled. The first call, with the wrong password,
        // yields the initial prompt; the second call, made on the form shown again, yields message
        // 334.
        assertEquals("Please log in to Navigator.", NavigatorRunner.logIn("demo", "wrong"));
        assertEquals(Messages.get(334), NavigatorRunner.logIn("demo", "demo"));
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void a_sessionFromServerThenMainMenu() throws Exception {
        SyncData timing = NavigatorRunner.midlet.m_pApp.navigationController.syncData;
        // These are timing values the session received from the server; expiry must lie more than
        // 3500 s after now.
        assertEquals(30, timing.cycle);
        assertEquals(4, timing.stepCount);
        assertTrue(timing.expiry > System.currentTimeMillis() + 3500 * 1000L);

        MainMenuScreen menu = (MainMenuScreen) NavigatorRunner.shown();
        String[] labels = new String[menu.getItemCount()];
        for (int i = 0; i < labels.length; i++) labels[i] = menu.getItem(i).getText();
        // Other tests count key presses against this order: six down presses reach Preferences
        // here, and in PhoneTest four reach Address book and five reach Inbox.
        assertArrayEquals(new String[] {"My location", "Points of interest", "Plan route", "Upgrade", "Address book", "Inbox",
                "Preferences"}, labels);
        assertEquals("Help", menu.leftSoftKeyLabel());
        assertEquals("About", menu.rightSoftKeyLabel());
        assertEquals(2, ((BaseScreen2) menu).softKeys.size());
    }

    @Test public void b_versionStoredOnFirstStart() throws Exception {
        RecordEntry version = NavigatorRunner.midlet.getStoreManager().openEntry("version", false);
        assertNotNull(version);
        // Record 2 of the version entry holds the version as a writeUTF string.
        assertEquals(Config.versionString, new DataInputStream(new ByteArrayInputStream(version.read(2))).readUTF());
        version.close();
    }

    @Test public void c_helpOfMainMenu() throws Exception {
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(7);
        // The help view's mode holds 100, the main menu's id.
        assertEquals(100, ((MenuState) NavigatorRunner.midlet.m_pApp.getView(-1)).mode);
        assertEquals("no server help, so no Help key on the help", null, ((BaseScreen) NavigatorRunner.shown()).leftSoftKeyLabel());
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(100);
    }

    @Test public void d_arrowKeysMoveFocus() throws Exception {
        MainMenuScreen menu = (MainMenuScreen) NavigatorRunner.shown();
        NavigatorRunner.press(-2);
        for (int i = 0; i < 100 && menu.focusIndex != 1; i++) Thread.sleep(20);
        assertEquals("Points of interest", menu.getFocusedItem().getText());
        NavigatorRunner.press(-1);
        for (int i = 0; i < 100 && menu.focusIndex != 0; i++) Thread.sleep(20);
        assertEquals(0, menu.focusIndex);
    }

    @Test public void e_myLocationWithoutFixSaysSo() throws Exception {
        // Selecting My location before any fix shows message screen 2, and the left soft key
        // closes it.
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(2);
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(100);
    }

    @Test public void f_preferencesKeptInTheStore() throws Exception {
        // Six down presses move the focus from My location (index 0) to Preferences (index 6).
        for (int i = 0; i < 6; i++) NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(5);
        OptionsScreen options = (OptionsScreen) NavigatorRunner.shown();
        for (int i = 0; i < 3; i++) NavigatorRunner.press(-2);
        for (int i = 0; i < 100 && options.focusIndex != 3; i++) Thread.sleep(20);
        NavigatorRunner.press(-5);
        // Selecting the row at index 3 is expected to set optionMask to 1.
        for (int i = 0; i < 100 && Flags.optionMask != 1; i++) Thread.sleep(20);
        for (int i = 0; i < 9; i++) NavigatorRunner.press(-2);
        // Nine more down presses, then a wait until the focused row is the one whose result is 15;
        // selecting that row sets unitMode to 2.
        for (int i = 0; i < 100 && options.getFocusedItem().result != 15; i++) Thread.sleep(20);
        NavigatorRunner.press(-5);
        for (int i = 0; i < 100 && Flags.unitMode != 2; i++) Thread.sleep(20);
        assertEquals("the unit row leaves the filters alone", 0, Flags.filterMask);
        for (int i = 0; i < 100 && !"Miles".equals(options.getFocusedItem().getText()); i++) Thread.sleep(20);
        assertEquals("the row shows its new value at once", "Miles", options.getFocusedItem().getText());
        // On the options screen the right soft key opens help (screen 7). Pressing it again
        // returns to options, and the left soft key goes back to the menu.
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(7);
        assertEquals("Help shows the help text", 100, ((MenuState) NavigatorRunner.midlet.m_pApp.getView(-1)).mode);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(5);
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(100);

        Flags.optionMask = 0;
        Flags.unitMode = 0;
        Config.store = NavigatorRunner.midlet.getStoreManager();
        // The flags are zeroed and the private loaded field is cleared, so nothing is left in
        // memory. The assertions then expect saveConfig to read 1 and 2 back from the record
        // store, which shows the choices were stored.
        java.lang.reflect.Field loaded = Config.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        Config.saveConfig();
        assertEquals(1, Flags.optionMask);
        assertEquals(2, Flags.unitMode);
    }

    @Test public void z_exitAsksThenStoresAudit() throws Exception {
        // The clear key asks for confirmation on screen 4, and the left soft key confirms.
        NavigatorRunner.press(-8);
        NavigatorRunner.waitForScreen(4);
        NavigatorRunner.press(-6);
        for (int i = 0; i < 500 && !NavigatorRunner.midlet.m_pApp.exiting; i++) Thread.sleep(20);
        assertTrue(NavigatorRunner.midlet.m_pApp.exiting);
        RecordEntry audit = NavigatorRunner.midlet.getStoreManager().openEntry("audit_data", false);
        assertNotNull(audit);
        AuditRecord record = new AuditRecord();
        // Record 1 of audit_data holds the audit record written on exit.
        record.readFrom(new DataInputStream(new ByteArrayInputStream(audit.read(1))));
        assertEquals("enuk", record.source);
        audit.close();
    }
}
