/*
 * Waits for a first GPS fix from the one-line track, then selects the first main-menu item. It
 * checks the place screen's name, address and coordinates as the server gives them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** My location: the JSR-179 GPS stand-in replays a position, the server names the place there. */
public class MyLocationTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("51.5012 -0.1415 90 0\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void myLocationShowsThePlaceTheServerNames() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        for (int i = 0; i < 500 && session.fixCount == 0; i++) Thread.sleep(20);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(102);
        DisplayView view = (DisplayView) NavigatorRunner.midlet.m_pApp.getView(102);
        assertEquals("Buckingham Palace", view.title);
        assertEquals("Westminster, London SW1A 1AA", view.address);
        // Coordinates are in millionths of a degree: the track's 51.5012 and -0.1415 become
        // 51501200 and -141500, and the tolerance of 1 allows for rounding.
        assertEquals(51501200, view.place.lat, 1);
        assertEquals(-141500, view.place.lon, 1);
    }
}
