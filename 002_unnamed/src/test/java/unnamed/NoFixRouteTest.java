/*
 * Starts with a track that holds only a comment line, so no fix arrives. It then plans a route
 * from the position and checks that a message screen appears, that no route request is counted and
 * that no route is loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Route calculation from the position while the GPS has no fix yet: message 74, nothing asked. */
public class NoFixRouteTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("# no fix\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void noFixSaysSoAndAsksNothing() throws Exception {
        RoutePlanningTest.planTo("tower of");
        NavigatorRunner.waitForScreen(2);
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        // Waits up to 2 s for routeState to settle at 0 before the counts are read.
        for (int i = 0; i < 100 && session.routeState != 0; i++) Thread.sleep(20);
        assertEquals(0, session.routeState);
        assertEquals(0, session.routeCount);
        assertFalse(session.mainRoute.isLoaded());
    }
}
