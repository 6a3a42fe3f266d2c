package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Detour: while a route is followed, select on the overview map asks for a route from the map's middle, which takes over. */
public class DetourTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("51.5012 -0.1415 0 0\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void detourFromTheMapTakesOver() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        RoutePlanningTest.routeTo("tower of");
        NavigatorRunner.waitForScreen(400);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(300);
        RoutePlanningTest.choose(2, null);
        NavigatorRunner.waitForScreen(500);
        for (int i = 0; i < 100 && ((GameController) NavigatorRunner.midlet.m_pApp.getView(500)).cursorX == 0; i++) Thread.sleep(20);
        NavigatorRunner.press(-5);
        for (int i = 0; i < 250 && session.routeCount < 2; i++) Thread.sleep(20);
        assertEquals(5, session.routeKind);
        assertEquals((51501200 + 51508530) / 2, session.mainRoute.originLat, 2);
        assertEquals((-141500 - 76132) / 2, session.mainRoute.originLon, 2);
        assertEquals(2, session.mainRoute.legCount);
        // guidance, on either view (live updates may reroute from the position meanwhile)
        for (int i = 0; i < 500 && NavigatorRunner.state() != 400 && NavigatorRunner.state() != 401; i++) Thread.sleep(20);
        assertEquals(400, NavigatorRunner.state() & ~1);
    }
}
