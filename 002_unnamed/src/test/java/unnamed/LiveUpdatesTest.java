package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Live updates (a feature the server grants): on the route, the route is asked for again from the position once the refresh interval has passed. */
public class LiveUpdatesTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("51.5012 -0.1415 0 10\n51.5013 -0.1415 0 10\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void routeAskedForAgainAfterTheInterval() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        RoutePlanningTest.routeTo("tower of");
        NavigatorRunner.waitForScreen(400);
        assertEquals(60000, AppSettings.refreshInterval);
        assertEquals(1, session.routeCount);
        // the interval the server gave, shortened so the test need not wait a minute
        AppSettings.refreshInterval = 2000;
        for (int i = 0; i < 300 && session.routeCount < 2; i++) Thread.sleep(20);
        assertEquals(2, session.routeCount);
        assertEquals(1, session.routeKind);
    }
}
