/*
 * Plans a route to the Tower of London and opens its overview map. It checks that the destination
 * marker lies east and north of the start marker, then presses one key and checks that the
 * controller's mode changes from 1 to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Map modes: the route overview shows start and destination on the map; the arrows change the mode. */
public class MapModesTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("51.5012 -0.1415 0 0\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void overviewShowsBothPlaces() throws Exception {
        RoutePlanningTest.findTo("tower of");
        RoutePlanningTest.choose(2, null);
        NavigatorRunner.waitForScreen(500);
        MapView map = (MapView) NavigatorRunner.shown();
        GameController model = (GameController) NavigatorRunner.midlet.m_pApp.getView(500);
        assertEquals(1, model.mode);
        assertEquals("Tower of London", model.to.name);
        // Marker positions are filled in asynchronously, so this waits up to 5 s for the end
        // marker's x to leave 0.
        for (int i = 0; i < 250 && map.end.posX == 0; i++) Thread.sleep(20);
        assertTrue("destination east of the start", map.end.posX > map.start.posX + 100);
        // Screen y grows downward, so a place further north has a smaller posY.
        assertTrue("destination north of the start", map.end.posY < map.start.posY);
        NavigatorRunner.press(-4);
        for (int i = 0; i < 100 && model.mode == 1; i++) Thread.sleep(20);
        assertEquals(0, model.mode);
    }
}
