/*
 * Drives the running navigator through its route planning screens against a test server, with one
 * application started once for the class. The tests run in name order because each starts on
 * screen 600, where the previous one left it, and later tests rely on the region and results the
 * earlier ones reach. The static helpers move the focus, type into text boxes and wait with fixed
 * bounds. Other test classes reuse them to reach the same screens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Route planning: region, search on the server, the place chosen, the route it computes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoutePlanningTest {
    /**
     * The tracked position is set before start, so the first fix lands at latitude 51.5012. After
     * login, two presses of the key choose uses to move down, then -5, open screen 600, where
     * every test begins.
     */
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("51.5012 -0.1415 90 0\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
        NavigatorRunner.press(-2);
        NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(600);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    /** Selects the row of the shown list and, when a text box opens, types the text and answers OK. */
    static void choose(int row, String text) throws Exception {
        BaseScreen2 screen = (BaseScreen2) NavigatorRunner.shown();
        // At most 20 moves: -2 while the focus is above the row, -1 while it is below. Each move
        // waits up to 100 × 20 ms = 2 s for focusIndex to change before the next press.
        for (int i = 0; i < 20 && screen.focusIndex != row; i++) {
            int from = screen.focusIndex;
            NavigatorRunner.press(from < row ? -2 : -1);
            for (int j = 0; j < 100 && screen.focusIndex == from; j++) Thread.sleep(20);
        }
        // Fails if 20 moves did not reach the row, for example a row beyond the end of the list.
        assertEquals(row, screen.focusIndex);
        NavigatorRunner.press(-5);
        if (text != null) type(text);
    }

    /** Types the text into the text box that opens and answers OK. */
    static void type(String text) throws Exception {
        // Polls up to 500 × 20 ms = 10 s for a TextBox; if none opens, the cast below fails.
        for (int i = 0; i < 500 && !(NavigatorRunner.display.getCurrent() instanceof TextBox); i++) Thread.sleep(20);
        TextBox box = (TextBox) NavigatorRunner.display.getCurrent();
        box.setString(text);
        // MIDP's Displayable has no public getter for its commands, so reflection reaches the
        // implementation's declared getCommands. Each command of type OK is fired through the
        // display as if the user chose it.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(box)) {
            if (((Command) c).getCommandType() == Command.OK) NavigatorRunner.display.commandAction((Command) c, box);
        }
    }

    /** From the main menu: plans a route to the first place the text finds, in guidance mode. */
    static void routeTo(String text) throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        // Waits up to 10 s for the first GPS fix so the route starts from the tracked position. If
        // no fix comes, the wait ends without failing.
        for (int i = 0; i < 500 && session.fixCount == 0; i++) Thread.sleep(20);
        planTo(text);
    }

    /** The same without waiting for a GPS fix. */
    static void planTo(String text) throws Exception {
        findTo(text);
        choose(0, null);
    }

    /** From the main menu to the mode screen for the first place the text finds. */
    static void findTo(String text) throws Exception {
        // Row 2 of the main menu reaches screen 600, and row 2 there takes the search text. The -6
        // key starts the search (screen 602), and the first result leads to the mode screen, 300.
        choose(2, null);
        NavigatorRunner.waitForScreen(600);
        choose(2, text);
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(602);
        choose(0, null);
        NavigatorRunner.waitForScreen(300);
    }

    @Test public void a_searchNeedsAText() throws Exception {
        // With no text typed, the search key leads to screen 2 instead of the results; -6 leaves
        // it back to 600.
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(2);
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(600);
    }

    @Test public void b_regionChosenFromTheList() throws Exception {
        // GB-- is the region chosen at start. Row 2 of the region list (601) switches to IE--, and
        // row 1 switches back, so the next tests search in the region the class began with.
        assertEquals("GB--", NavigationScreen.getSelectedName());
        choose(0, null);
        NavigatorRunner.waitForScreen(601);
        PlanScreen regions = (PlanScreen) NavigatorRunner.shown();
        assertEquals("Middle East", regions.getItem(0).getText());
        choose(2, null);
        NavigatorRunner.waitForScreen(600);
        assertEquals("IE--", NavigationScreen.getSelectedName());
        choose(0, null);
        NavigatorRunner.waitForScreen(601);
        choose(1, null);
        NavigatorRunner.waitForScreen(600);
        assertEquals("GB--", NavigationScreen.getSelectedName());
    }

    @Test public void c_placeFoundSavedOrSentBySms() throws Exception {
        choose(2, "tower");
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(602);
        // Key '2' on a search result opens the place editor (651) filled from that result; -8
        // leaves it without saving.
        NavigatorRunner.press('2');
        NavigatorRunner.waitForScreen(651);
        PoiEditScreen edit = (PoiEditScreen) NavigatorRunner.shown();
        assertEquals("Tower of London", edit.getItem(0).getText());
        assertEquals("London EC3N 4AB", edit.getItem(1).getText());
        NavigatorRunner.press(-8);
        NavigatorRunner.waitForScreen(602);
        // The inbox listens on port 5124 before '3' is pressed, so the SMS sent to that number
        // cannot arrive unheard. receive blocks, so it runs on its own thread, and the test waits
        // at most 10 s for it.
        MessageConnection inbox = (MessageConnection) Connector.open("sms://:5124");
        Future<?> message = Executors.newSingleThreadExecutor().submit(() -> inbox.receive());
        NavigatorRunner.press('3');
        type("5124");
        String text = ((TextMessage) message.get(10, TimeUnit.SECONDS)).getPayloadText();
        // The text opens with the place's name and closes with its latitude and longitude in
        // brackets.
        assertTrue(text, text.startsWith("Tower of London ") && text.endsWith("(51.50853,-0.076132)"));
        inbox.close();
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(600);
    }

    @Test public void d_searchThenRouteToThePlaceChosen() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        for (int i = 0; i < 500 && session.fixCount == 0; i++) Thread.sleep(20);
        choose(2, "tower");
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(602);
        PlanScreen found = (PlanScreen) NavigatorRunner.shown();
        // The search for "tower" yields two rows; only the first is checked by text and then
        // chosen.
        assertEquals(2, found.getItemCount());
        assertEquals("Tower of London, London EC3N 4AB", found.getItem(0).getText());
        choose(0, null);
        NavigatorRunner.waitForScreen(300);
        choose(0, null);
        // Waits up to 10 s for the main route to load before its legs are read.
        for (int i = 0; i < 500 && !session.mainRoute.isLoaded(); i++) Thread.sleep(20);
        assertEquals(2, session.routeState);
        Timeout route = session.mainRoute;
        assertEquals(2, route.legCount);
        // Legs hold coordinates scaled by a million: the tracked start 51.5012 gives 51501200, and
        // the destination 51.50853 seen in the SMS test gives 51508530.
        assertEquals(51501200, route.legs[0][0]);
        assertEquals(51508530, route.legs[0][2]);
        assertEquals(0, route.legs[0][5]);
        assertEquals(90, route.legs[1][5]);
        assertEquals(90, route.legs[0][6]);
        // Only a range is checked: any length from 5001 to 5699 passes.
        assertTrue(route.getLength() > 5000 && route.getLength() < 5700);
    }
}
