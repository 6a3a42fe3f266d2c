/*
 * Exercises the server-driven service screens: logging in as guide opens view 211, a form the
 * server fills. The tests run in name order on one application, each starting on the form the
 * previous one left. top reads, by reflection, the screen the canvas draws. focus, type and
 * waitFor poll that screen with fixed bounds, and focus fails with the form's texts when an item
 * is not found.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The server's service screens in view 211: shown with the session, filled in, confirmed and answered. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceScreensTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("51.5072 -0.1276 90 0\n");
        // The contacts file is set before start, since the contact picker in ab lists its
        // contacts.
        System.setProperty("pim.contacts", "../stubs/pim/contacts.txt");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("guide", "guide");
        NavigatorRunner.waitForScreen(211);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    /** The screen the canvas shows. */
    static Action top() throws Exception {
        // GameCanvas keeps a static instance and its current screen in private fields, both read
        // by reflection. A rename of either breaks every test here.
        java.lang.reflect.Field instance = GameCanvas.class.getDeclaredField("instance");
        java.lang.reflect.Field current = GameCanvas.class.getDeclaredField("current");
        instance.setAccessible(true);
        current.setAccessible(true);
        return (Action) current.get(instance.get(null));
    }

    static String[] texts(BaseScreen2 screen) {
        String[] t = new String[screen.getItemCount()];
        for (int i = 0; i < t.length; i++) t[i] = screen.getItem(i).getText();
        return t;
    }

    /** Moves the focus down to the item whose text starts so, or to the text box with null. */
    static ConfirmDialog focus(FormScreen form, String text) throws Exception {
        // Up to 20 moves down, 50 ms apart. With text null, the first TextBoxItem matches;
        // otherwise the first item whose text starts with the given text matches, and
        // String.valueOf lets a null text compare as "null".
        for (int i = 0; i < 20; i++) {
            ConfirmDialog item = form.getFocusedItem();
            if (item != null && (text == null ? item instanceof TextBoxItem : String.valueOf(item.getText()).startsWith(text))) return item;
            NavigatorRunner.press(-2);
            Thread.sleep(50);
        }
        throw new AssertionError("no item " + text + " in " + java.util.Arrays.toString(texts(form)) + " at " + form.focusIndex);
    }

    /** Types the key on the focused text box item, then the text in the editor it opens, and answers OK. */
    static void type(char key, String text) throws Exception {
        NavigatorRunner.press(key);
        RoutePlanningTest.type(text);
        // Waits up to 5 s for the editor to close, so the next step sees the form again.
        for (int i = 0; i < 250 && NavigatorRunner.display.getCurrent() instanceof TextBox; i++) Thread.sleep(20);
    }

    static Action waitFor(java.util.function.Predicate<Action> shown) throws Exception {
        // Polls up to 5 s. top() is read again for the assertion and for the result, so the screen
        // returned is the one shown at that moment.
        for (int i = 0; i < 250 && !shown.test(top()); i++) Thread.sleep(20);
        assertTrue("screen " + top(), shown.test(top()));
        return top();
    }

    @Test public void a0_eachItemShownOnce() throws Exception {
        FormScreen poi = (FormScreen) top();
        // Waits up to 5 s for the server to fill the form.
        for (int i = 0; i < 250 && poi.getItemCount() == 0; i++) Thread.sleep(20);
        java.util.List<ConfirmDialog> rows = new java.util.ArrayList<>();
        for (int i = 0; i < poi.getItemCount(); i++) {
            // List.contains compares with equals, so two rows equal by equals fail as well as one
            // object added twice.
            assertTrue("row " + i + " once in " + java.util.Arrays.toString(texts(poi)), !rows.contains(poi.getItem(i)));
            rows.add(poi.getItem(i));
        }
    }

    @Test public void a_searchConfirmedAndAnswered() throws Exception {
        FormScreen poi = (FormScreen) top();
        assertEquals("Points of interest", poi.header);
        SaveRecord home = new SaveRecord();
        home.title = "Home";
        home.payload = new LocationItem((byte) 11);
        home.payload.name = "Home";
        home.payload.lat = 51529972;
        home.payload.lon = -127676;
        // The saved place is added before the picker opens, so it appears there. One move down and
        // -5 return it as the text of the where-to row.
        AuditManager.addRecord(home);
        focus(poi, poi.getItem(1).getText());
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(212);
        NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        waitFor(a -> a == poi);
        assertEquals("the place chosen in the where-to picker", "Home", poi.getItem(1).getText());
        focus(poi, null);
        type('t', "tower");
        assertEquals("tower", poi.getFocusedItem().getText());

        // Choosing "5 km" shows three choices; two moves down reach "50 km", which the next -5
        // picks.
        focus(poi, "5 km");
        NavigatorRunner.press(-5);
        waitFor(a -> ((FormScreen) a).getItemCount() == 3);
        NavigatorRunner.press(-2);
        NavigatorRunner.press(-2);
        focus(poi, "50 km");
        NavigatorRunner.press(-5);
        focus(poi, "Show addresses");
        NavigatorRunner.press(-5);
        // The checkbox must clear within 2 s of the press.
        for (int i = 0; i < 100 && poi.getFocusedItem().isChecked(); i++) Thread.sleep(20);
        assertTrue(!poi.getFocusedItem().isChecked());

        // -6 asks for confirmation on screen 4, and -7 declines back to the form. A second -6,
        // then -6 again, confirms, and the results open as another FormScreen.
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(4);
        NavigatorRunner.press(-7);
        waitFor(a -> a == poi);
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(4);
        NavigatorRunner.press(-6);
        FormScreen results = (FormScreen) waitFor(a -> a instanceof FormScreen && a != poi);
        assertEquals("2 places within 50 km", results.header);
        // Results show each name with its distance from the chosen place, nearest first: 4.3 km,
        // then 4.5 km.
        assertEquals("Tower of London (4.3 km)", results.getItem(0).getText());
        assertEquals("Tower Bridge (4.5 km)", results.getItem(1).getText());

        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(102);
        assertEquals("Tower of London", ((DisplayView) NavigatorRunner.midlet.m_pApp.getView(102)).title);
        NavigatorRunner.press(-7);
        waitFor(a -> a == results);
        NavigatorRunner.press(-7);
        waitFor(a -> a == poi);
        // Going back from the results restores the typed text. The last focus fails unless "50 km"
        // is still on the form.
        assertEquals("the screen's values are restored", "tower", focus(poi, null).getText());
        focus(poi, "50 km");
    }

    /** The picker's contacts (JSR-75), narrowed by the text typed: the address chosen is searched near. */
    @Test public void ab_searchNearAContact() throws Exception {
        FormScreen poi = (FormScreen) top();
        // -1 moves the focus up until row 1, the where-to row, is focused.
        for (int i = 0; i < 20 && poi.focusIndex != 1; i++) {
            NavigatorRunner.press(-1);
            Thread.sleep(50);
        }
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(212);
        NavigatorRunner.press(-2);
        NavigatorRunner.press(-2);
        // Row 3 of the picker, two moves down, opens the contacts (213). Only the 5 contacts with
        // an address may appear, within 5 s.
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(213);
        BaseScreen2 contacts = (BaseScreen2) top();
        for (int i = 0; i < 250 && contacts.getItemCount() < 5; i++) Thread.sleep(20);
        assertEquals("the contacts with an address", 5, contacts.getItemCount());
        // 'b' opens the filter row's editor. After -6 the list shrinks to the filter row and one
        // match, and a 200 ms pause lets a late update land before the final count is checked.
        type('b', "bridge");
        NavigatorRunner.press(-6);
        for (int i = 0; i < 250 && contacts.getItemCount() != 2; i++) Thread.sleep(20);
        Thread.sleep(200);
        assertEquals("bridge", contacts.getItem(0).getText());
        assertEquals("Ben Bridges, Tower Bridge Rd, London SE1 2UP", contacts.getItem(1).getText());
        assertEquals(2, contacts.getItemCount());
        NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        waitFor(a -> a == poi);
        assertEquals("Ben Bridges, Tower Bridge Rd, London SE1 2UP", poi.getItem(1).getText());

        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(4);
        NavigatorRunner.press(-6);
        FormScreen results = (FormScreen) waitFor(a -> a instanceof FormScreen && a != poi);
        // Distances now count from the contact's address on Tower Bridge Rd: 0.0 km to Tower
        // Bridge.
        assertEquals("Tower Bridge (0.0 km)", results.getItem(0).getText());
        assertEquals("Tower of London (0.3 km)", results.getItem(1).getText());
        NavigatorRunner.press(-7);
        waitFor(a -> a == poi);
    }

    @Test public void b_itemInfoAndServiceDetails() throws Exception {
        // The info row opens screen 210, while the details are read from view 211's DetailScreen.
        focus((FormScreen) top(), "About this service");
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(210);
        assertEquals("About this service", ((DetailScreen) NavigatorRunner.midlet.m_pApp.getView(211)).description);
        assertNotNull(((DetailScreen) NavigatorRunner.midlet.m_pApp.getView(211)).image);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(211);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(100);
        // From the main menu, -6 twice reaches screen 203, whose text field is private and read by
        // reflection.
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(7);
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(203);
        java.lang.reflect.Field text = DescriptionItem.class.getDeclaredField("text");
        text.setAccessible(true);
        assertTrue(((String) text.get(top())).startsWith("The point of interest services"));
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(7);
    }
}
