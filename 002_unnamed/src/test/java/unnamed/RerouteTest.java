/*
 * While following a route to the Tower of London, the drive goes north, then east off the route at
 * course 90, and then stops. The tests check that a second route, of kind 2, starts near the
 * stopping point. They also check that the next route request carries the trip's statistics to the
 * server. b_ depends on a_ having left the route screen shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Reroute: with live updates (a feature the server grants) the drive leaves the route eastwards and stops, and a new route starts where it is; the trip's statistics go with the next route request. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RerouteTest {
    @BeforeClass public static void start() throws Exception {
        StringBuilder track = new StringBuilder();
        for (int i = 0; i < 6; i++) track.append("51.5012 -0.1415 0 10\n");
        // Ten steps of 0.002 degrees east end at -0.1415 + 0.02 = -0.1215, the longitude of the
        // stationary lines that follow.
        for (int i = 1; i <= 10; i++) track.append("51.5012 ").append(-0.1415 + i * 0.002).append(" 90 10\n");
        for (int i = 0; i < 100; i++) track.append("51.5012 -0.1215 90 0\n");
        NavigatorRunner.track(track.toString());
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void a_leavingTheRouteAsksForANewOne() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        RoutePlanningTest.routeTo("tower of");
        for (int i = 0; i < 500 && session.routeCount < 1; i++) Thread.sleep(20);
        // The first route starts at the track's -0.1415, in millionths of a degree, within a
        // tolerance of 2.
        assertEquals(-141500, session.mainRoute.originLon, 2);
        for (int i = 0; i < 1500 && session.routeCount < 2; i++) Thread.sleep(20);
        assertEquals(2, session.routeKind);
        // -140000 lies 1500 millionths of a degree east of the first start, so the new route
        // begins after the drive has moved east.
        assertTrue("new start " + session.mainRoute.originLon, session.mainRoute.originLon > -140000);
        // The destination is unchanged at 51.50853 degrees north.
        assertEquals(51508530, session.mainRoute.endLat);
        for (int i = 0; i < 500 && session.state < 4; i++) Thread.sleep(20);
        NavigatorRunner.waitForScreen(400);
    }

    @Test public void b_theTripsStatisticsGoWithTheNextRoute() throws Exception {
        assertEquals(0, NavigatorRunner.server.statistics.size());
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(300);
        RoutePlanningTest.choose(0, null);
        for (int i = 0; i < 500 && NavigatorRunner.server.statistics.isEmpty(); i++) Thread.sleep(20);
        String trip = NavigatorRunner.server.statistics.get(0);
        // the reroutes (12) of the trip
        assertTrue(trip, trip.startsWith("demo slot 2 ") && trip.contains(" 12="));
    }
}
