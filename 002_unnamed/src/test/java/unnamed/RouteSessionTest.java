/*
 * Checks a route request refused on an expired session, then the upload of statistics from records
 * seeded in the audit store. One application serves both tests, which run in name order. start
 * writes two AuditRecords before any test runs; test a ages the server's session, and test b reads
 * what the server received meanwhile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A route request on an expired session (-34), then the statistics a previous run stored. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouteSessionTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("51.5012 -0.1415 90 0\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
        // What an earlier run left in the store: the session in slot 1, its route in slot 2.
        RecordEntry store = NavigatorRunner.midlet.getStoreManager().openEntry("audit_data", true);
        // Slots 1 and 2 each get a record holding the pair slot → 7. Each record is serialized by
        // writeTo and appended to the entry, which is closed before the tests start.
        for (int slot = 1; slot < 3; slot++) {
            AuditRecord record = new AuditRecord();
            record.slot = slot;
            record.source = "enuk";
            record.label = "earlier " + slot;
            record.put(slot, 7);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            record.writeTo(new DataOutputStream(bytes));
            store.write(bytes.toByteArray(), 0, bytes.size());
        }
        store.close();
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    /** From the main menu: a route to the first place named "tower". */
    static void planRoute() throws Exception {
        NavigatorRunner.press(-2);
        NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(600);
        RoutePlanningTest.choose(2, "tower");
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(602);
        RoutePlanningTest.choose(0, null);
        NavigatorRunner.waitForScreen(300);
        RoutePlanningTest.choose(0, null);
    }

    @Test public void a_expiredSessionRefusedThenRouteMarkedInvalid() throws Exception {
        // A session start of 0 on the server makes the demo session count as expired at its next
        // request.
        NavigatorRunner.server.sessionStarts.put("demo", 0L);
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        for (int i = 0; i < 500 && session.fixCount == 0; i++) Thread.sleep(20);
        planRoute();
        // The refused request ends on screen 2, clearing sessionValid and setting sessionExpired.
        // -6 returns to the main menu (100), and a second plan must then reach routeState 2 within
        // 10 s.
        NavigatorRunner.waitForScreen(2);
        assertFalse(Flags.sessionValid);
        assertTrue(Flags.sessionExpired);
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(100);
        planRoute();
        for (int i = 0; i < 500 && session.routeState != 2; i++) Thread.sleep(20);
        assertEquals(2, session.routeState);
    }

    @Test public void b_statisticsOfTheEarlierRouteSentOnce() throws Exception {
        // Exactly one upload: slot 2's record, formatted as user, slot, source and label, then its
        // key=value pairs, here 2=7.
        assertEquals(1, NavigatorRunner.server.statistics.size());
        assertEquals("demo slot 2 enuk earlier 2  2=7", NavigatorRunner.server.statistics.get(0));
        RecordEntry store = NavigatorRunner.midlet.getStoreManager().openEntry("audit_data", false);
        // A missing slot and an empty one both count as length 0.
        assertEquals("slot 2 emptied once sent", 0, store.read(2) == null ? 0 : store.read(2).length);
        store.close();
    }
}
