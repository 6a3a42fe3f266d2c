/*
 * Asks for a route once the traffic feature is granted, then opens the alternatives as pages from
 * the route screen. It checks both pages' names and images and routes the second page. A further
 * test feeds the page loader a reply that holds no pages.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Alternatives: the server grants traffic with the first route; a route asked for with traffic
 * then offers both ways round as pages, and the one chosen is routed.
 */
public class PagesTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("51.5012 -0.1415 0 0\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void secondPageChosenIsRouted() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        RoutePlanningTest.routeTo("tower of");
        for (int i = 0; i < 250 && !session.mainRoute.isLoaded(); i++) Thread.sleep(20);
        assertTrue(Flags.trafficFeature);
        NavigatorRunner.waitForScreen(400);
        // From the route screen (400) the right soft key leads to screen 300, where choosing the
        // first entry leads to the pages on screen 405.
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(300);
        RoutePlanningTest.choose(0, null);
        NavigatorRunner.waitForScreen(405);
        ServerDataLoader pages = (ServerDataLoader) NavigatorRunner.midlet.m_pApp.getView(405);
        assertEquals(2, pages.entries.length);
        assertEquals("North, then East", pages.entries[0].target.name);
        assertEquals("East, then North", pages.entries[1].target.name);
        for (int i = 0; i < 250 && pages.entries[0].image == null; i++) Thread.sleep(20);
        assertNotNull(pages.entries[0].image.toImage());
        // The second page's image is awaited only after '#' moves to that page.
        NavigatorRunner.press('#');
        for (int i = 0; i < 250 && pages.entries[1].image == null; i++) Thread.sleep(20);
        assertEquals(120, pages.entries[1].image.toImage().getWidth());
        // Recording the count first makes the loop below wait for a new route instead of accepting
        // the one already loaded.
        int routes = session.routeCount;
        NavigatorRunner.press(-5);
        for (int i = 0; i < 250 && (session.routeCount == routes || !session.mainRoute.isLoaded()); i++) Thread.sleep(20);
        // Column 5 of the first two legs holds 90 then 0. This matches the chosen page, East then
        // North, under the tracks' course convention where 0 is north and 90 is east.
        assertEquals(90, session.mainRoute.legs[0][5]);
        assertEquals(0, session.mainRoute.legs[1][5]);
        NavigatorRunner.waitForScreen(400);
    }

    @Test public void noPagesOfferNothingToChoose() throws Exception {
        ServerDataLoader pages = (ServerDataLoader) NavigatorRunner.midlet.m_pApp.getView(405);
        // timeout, session, level and an int, then a count of no pages
        pages.loadData(new byte[] {0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // With zero entries, selectFirst has nothing to select and returns false.
        assertFalse(pages.selectFirst());
    }
}
