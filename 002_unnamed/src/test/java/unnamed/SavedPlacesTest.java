/*
 * Walks the saved places list (650) and its editor (651) in one application, logged in once and
 * given up to 10 s for a GPS fix. Tests run in name order, so a_addEdit runs before a_editPlace,
 * and each starts on the screen the previous one left. waitFor polls AuditManager until the record
 * list reaches a count and its first record carries a server timestamp.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saved places (view 650): add the current position, edit it, store it on the server, delete it; Edit place has Help. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedPlacesTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("51.5034 -0.1196 90 0\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        for (int i = 0; i < 500 && session.fixCount == 0; i++) Thread.sleep(20);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    /**
     * Waits up to 10 s for exactly count records: record count-1 present, record count absent, and
     * record 0 stamped with a nonzero timestamp, which the test takes as stored on the server.
     */
    private static void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 500 && (AuditManager.getRecord(count - 1) == null || AuditManager.getRecord(count) != null
                || AuditManager.getRecord(0).timestamp == 0); i++) Thread.sleep(20);
    }

    @Test public void a_addEditStoreAndDeleteAPlace() throws Exception {
        // Four moves down and -5 from the main menu open the saved places list.
        for (int i = 0; i < 4; i++) NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(650);
        assertEquals("Add", ((BaseScreen2) NavigatorRunner.shown()).leftSoftKeyLabel());

        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(651);
        PoiEditScreen edit = (PoiEditScreen) NavigatorRunner.shown();
        assertEquals("Name", new String(((TextBoxItem) edit.getItem(0)).getLabel()));
        assertEquals("Address", new String(((TextBoxItem) edit.getItem(1)).getLabel()));
        assertEquals("Phone", new String(((TextBoxItem) edit.getItem(2)).getLabel()));
        ((TextBoxItem) edit.getItem(0)).setText("A very long name for the big wheel on the south bank of the Thames");
        ((TextBoxItem) edit.getItem(2)).setText("+44 (20) 7946-0000 ext");
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(650);
        waitFor(1);
        SaveRecord place = AuditManager.getRecord(0);
        assertTrue("stored on the server", place.timestamp > 0);
        // The 66 typed characters are cut to the first 47 plus "...", 50 in all.
        assertEquals("A very long name for the big wheel on the south...", place.title);
        // The payload's name differs from the typed title, and its latitude is the tracked 51.5034
        // times a million.
        assertEquals("London Eye", place.payload.name);
        assertEquals(51503400, place.payload.lat);
        assertEquals(1, ((BaseScreen2) NavigatorRunner.shown()).getItemCount());

        // Row 3 of the place's menu reopens the editor. The phone number read back keeps only '+'
        // and the digits of the text typed.
        NavigatorRunner.press(-5);
        for (int i = 0; i < 3; i++) NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(651);
        assertEquals("+442079460000", ((PoiEditScreen) NavigatorRunner.shown()).getItem(2).getText());
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(650);

        // Row 4 asks for confirmation on screen 4; -6 confirms, and the test waits up to 10 s for
        // record 0 to disappear.
        NavigatorRunner.press(-5);
        for (int i = 0; i < 4; i++) NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(4);
        NavigatorRunner.press(-6);
        for (int i = 0; i < 500 && AuditManager.getRecord(0) != null; i++) Thread.sleep(20);
        assertNull("deleted, and the server's list no longer holds it", AuditManager.getRecord(0));
        NavigatorRunner.waitForScreen(650);
    }

    @Test public void a_editPlaceOffersHelp() throws Exception {
        NavigatorRunner.waitForScreen(650);
        // The left soft key, the one labelled Add in the test before, opens the editor.
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(651);
        assertEquals("Help", ((BaseScreen2) NavigatorRunner.shown()).rightSoftKeyLabel());
        // -7 on Help shows the help text, and a second -7 closes it back to 651. -8 then leaves
        // the editor without saving.
        NavigatorRunner.press(-7);
        assertEquals("Edit the name, address and phone number of a saved place. Save keeps the changes.", NavigatorRunner.helpTitle());
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(651);
        NavigatorRunner.press(-8);
        NavigatorRunner.waitForScreen(650);
    }

    @Test public void b_aPointOfInterestShowsItsIcon() throws Exception {
        ImageTarget cafe = new ImageTarget();
        cafe.type = 13;
        cafe.poiType = 42;
        SaveRecord place = new SaveRecord();
        place.title = "Cafe";
        place.payload = cafe;
        // The record is logged straight into AuditManager. Leaving to the main menu and reopening
        // 650 rebuilds the list with it.
        AuditManager.log(place);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(100);
        for (int i = 0; i < 4; i++) NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(650);
        BaseScreen2 list = (BaseScreen2) NavigatorRunner.shown();
        // The icon can appear after the row, so the test polls up to 5 s.
        for (int i = 0; i < 250 && (list.getItem(0) == null || list.getItem(0).getIcon() == null); i++) Thread.sleep(20);
        // poiType 42 gets no icon of its own, so the row shows the general one, 16 pixels wide.
        assertEquals("no branded icon: the general one", 16, list.getItem(0).getIcon().getWidth());
        NavigatorRunner.press(-5);
        // Two presses of -5 open the place in view 102, whose image must be set.
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(102);
        assertNotNull(((DisplayView) NavigatorRunner.midlet.m_pApp.getView(102)).image);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(650);
    }
}
