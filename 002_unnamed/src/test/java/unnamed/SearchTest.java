/*
 * Searches with typed text from the search screen (610) and checks the Help of its rows. The class
 * fixes no method order, so the help test first presses -8 up to ten times until the main menu
 * (100) shows, whichever test ran before it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Points of interest: the typed text is searched on the server; the place found becomes the destination; Help explains the screen. */
public class SearchTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void searchTypedTextThenGoThere() throws Exception {
        RoutePlanningTest.choose(1, null);
        NavigatorRunner.waitForScreen(610);
        SearchScreen screen = (SearchScreen) NavigatorRunner.shown();
        assertEquals("the search key", "Search", screen.leftSoftKeyLabel());
        NavigatorRunner.press(-7);
        RoutePlanningTest.type("bridge");
        NavigatorRunner.press(-6);
        // Waits up to 10 s for row 1 to show a result. String.valueOf turns a null text into
        // "null" rather than throwing.
        for (int i = 0; i < 500 && !String.valueOf(screen.getItem(1).getText()).startsWith("Tower"); i++) Thread.sleep(20);
        assertEquals("Tower Bridge, Tower Bridge Rd, London SE1 2UP", screen.getItem(1).getText());
        // Choosing the result makes it the destination and opens screen 300.
        RoutePlanningTest.choose(1, null);
        NavigatorRunner.waitForScreen(300);
        assertEquals("Tower Bridge", NavigatorRunner.midlet.m_pApp.navigationController.toLocation.name);
    }

    @Test public void helpOnTheRowsWithNothingToType() throws Exception {
        for (int i = 0; i < 10 && NavigatorRunner.state() != 100; i++) {
            NavigatorRunner.press(-8);
            Thread.sleep(200);
        }
        RoutePlanningTest.choose(1, null);
        NavigatorRunner.waitForScreen(610);
        SearchScreen screen = (SearchScreen) NavigatorRunner.shown();
        // Moving down leaves the row for typing text; within 2 s the right key must read Help.
        NavigatorRunner.press(-2);
        for (int i = 0; i < 100 && !"Help".equals(screen.rightSoftKeyLabel()); i++) Thread.sleep(20);
        assertEquals("Help", screen.rightSoftKeyLabel());
        NavigatorRunner.press(-7);
        assertEquals("Search finds places and points of interest by name.", NavigatorRunner.helpTitle());
        // While help shows, view -1 keeps mode 610, the screen that closing help returns to.
        assertEquals(610, ((MenuState) NavigatorRunner.midlet.m_pApp.getView(-1)).mode);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(610);
        NavigatorRunner.press(-8);
        NavigatorRunner.waitForScreen(100);
    }
}
