/*
 * Starts logged in at a fixed position, plans a route to the place matched by "tower of" and opens
 * guidance screen 400. The tests then run in name order on that same session. Each drives the
 * guidance menu through run and checks screens, session fields and labels. Labels are read live,
 * so an entry whose label changes after running is found later by its new label. Messages shown on
 * screen 2 are read from the menu view's private texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The guidance menu: the left soft key walks its entries, select runs one (commands, replay, night colours, refresh, the traffic way chosen, voice, stop route). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuidanceMenuTest {
    @BeforeClass public static void start() throws Exception {
        // 100 m before the turn, where its prompt plays
        NavigatorRunner.track("51.5076 -0.1415 0 0\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
        RoutePlanningTest.routeTo("tower of");
        NavigatorRunner.waitForScreen(400);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    /** Walks the menu to the entry with the label and runs it. */
    static MenuItem run(String label) throws Exception {
        GuidanceScreen screen = (GuidanceScreen) NavigatorRunner.shown();
        // Presses -6 at most 13 times, each time waiting up to 2 s for the selection to move,
        // until the selected entry has the label. A label that is never reached fails the
        // assertion below.
        for (int i = 0; i < 13 && !label.equals(((MenuItem) screen.menuEntries.elementAt(screen.getSelectedIndex())).getLabel()); i++) {
            int from = screen.getSelectedIndex();
            NavigatorRunner.press(-6);
            for (int j = 0; j < 100 && screen.getSelectedIndex() == from; j++) Thread.sleep(20);
        }
        MenuItem item = (MenuItem) screen.menuEntries.elementAt(screen.getSelectedIndex());
        assertEquals(label, item.getLabel());
        // Selecting runs the entry. The item is returned so callers can watch its label change.
        NavigatorRunner.press(-5);
        return item;
    }

    static String[] message() throws Exception {
        Field texts = MenuState.class.getDeclaredField("texts");
        texts.setAccessible(true);
        return (String[]) texts.get(NavigatorRunner.midlet.m_pApp.getView(-1));
    }

    @Test public void a_commandsShowTheRouteTheServersTextsAndTraffic() throws Exception {
        GameController map = (GameController) NavigatorRunner.midlet.m_pApp.getView(500);
        run("Whole route");
        NavigatorRunner.waitForScreen(500);
        // Whole route sets map mode 1 with its target at latitude 51508530, and Next turn sets
        // mode 3. Each time, -7 returns to guidance.
        assertEquals(1, map.mode);
        assertEquals(51508530, map.to.lat);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(400);
        run("Next turn");
        NavigatorRunner.waitForScreen(500);
        assertEquals(3, map.mode);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(400);
        run("Route info");
        NavigatorRunner.waitForScreen(2);
        String[] texts = message();
        assertEquals(3, texts.length);
        // Route info gives three texts: the first ends with the length in two legs, and the second
        // starts with North for.
        assertTrue(texts[0], texts[0].endsWith(" m in 2 legs"));
        assertTrue(texts[1], texts[1].startsWith("North for "));
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(400);
        run("Route summary");
        NavigatorRunner.waitForScreen(2);
        assertEquals(1, message().length);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(400);
        run("Traffic on route");
        NavigatorRunner.waitForScreen(405);
        ServerDataLoader pages = NavigatorRunner.midlet.m_pApp.getNavigator().pollTask.dataLoader;
        // Traffic on route fills the poll task's data loader with two entries.
        assertEquals(2, pages.entries.length);
        // back keeps the pages for the guidance screen's # key
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(400);
        NavigatorRunner.press('#');
        NavigatorRunner.waitForScreen(405);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(400);
        // After the pages are viewed, the poll task is still routing.
        assertTrue(NavigatorRunner.midlet.m_pApp.getNavigator().pollTask.isRouting());
    }

    @Test public void b_keyOneReplaysThePrompt() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        // Waits up to 10 s for the prompt buffer and then for any playback to finish, so that a
        // playback after pressing 1 can only be a new one.
        for (int i = 0; i < 500 && !session.bufferReady; i++) Thread.sleep(20);
        assertEquals(13, session.buffer[0]);
        SoundPlayer player = NavigatorRunner.midlet.getSoundPlayer();
        for (int i = 0; i < 200 && player.isPlaying(); i++) Thread.sleep(20);
        NavigatorRunner.press('1');
        for (int i = 0; i < 250 && !player.isPlaying(); i++) Thread.sleep(20);
        assertTrue("prompt played again", player.isPlaying());
    }

    @Test public void c_nightColoursSwitchAndGuidanceGoesOn() throws Exception {
        GuidanceScreen screen = (GuidanceScreen) NavigatorRunner.shown();
        assertEquals(0, screen.backColor);
        // The entry labelled Day colours switches to night, after which its label reads Night
        // colours and the background is 0xf6f7f8. Selecting it again restores the label and
        // background 0.
        MenuItem night = run("Day colours");
        for (int i = 0; i < 100 && !Config.nightMode; i++) Thread.sleep(20);
        assertTrue(Config.nightMode);
        assertEquals("Night colours", night.getLabel());
        assertEquals(0xf6f7f8, screen.backColor);
        NavigatorRunner.press(-5);
        for (int i = 0; i < 100 && Config.nightMode; i++) Thread.sleep(20);
        assertEquals("Day colours", night.getLabel());
        assertEquals(0, screen.backColor);
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        // Switching colours leaves route state 2, the main route loaded and the poll task routing.
        assertEquals(2, session.routeState);
        assertTrue(session.mainRoute.isLoaded());
        assertTrue(NavigatorRunner.midlet.m_pApp.getNavigator().pollTask.isRouting());
    }

    @Test public void d_refreshRouteAsksForItAgainFromThePosition() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        int routes = session.routeCount;
        run("Refresh route");
        // Exactly one new route is counted, of kind 1, and guidance resumes once the session state
        // reaches 4.
        for (int i = 0; i < 500 && session.routeCount == routes; i++) Thread.sleep(20);
        assertEquals(routes + 1, session.routeCount);
        assertEquals(1, session.routeKind);
        for (int i = 0; i < 500 && session.state < 4; i++) Thread.sleep(20);
        NavigatorRunner.waitForScreen(400);
    }

    @Test public void e_theOtherWayRoundChosenFromTheTrafficIsFollowed() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        int routes = session.routeCount;
        run("Traffic on route");
        NavigatorRunner.waitForScreen(405);
        // # and then select take the other way from the traffic pages. The wait ends only when a
        // new route has arrived whose first leg has heading 90, index 5 of a leg.
        NavigatorRunner.press('#');
        NavigatorRunner.press(-5);
        for (int i = 0; i < 250 && (session.routeCount == routes || session.mainRoute.legs[0][5] != 90); i++) Thread.sleep(20);
        assertEquals(90, session.mainRoute.legs[0][5]);
        NavigatorRunner.waitForScreen(400);
        assertTrue(NavigatorRunner.midlet.m_pApp.getNavigator().pollTask.isRouting());
    }

    @Test public void f_voiceToggleAndStopRoute() throws Exception {
        GuidanceScreen screen = (GuidanceScreen) NavigatorRunner.shown();
        // Entry 0 is the voice toggle, labelled Voice off while voice is on. Running it clears
        // gpsOn, sets muted and relabels it Voice on, while routing goes on.
        MenuItem voice = (MenuItem) screen.menuEntries.elementAt(0);
        assertEquals("Voice off", voice.getLabel());
        run("Voice off");
        for (int i = 0; i < 100 && Config.gpsOn; i++) Thread.sleep(20);
        assertFalse(Config.gpsOn);
        assertTrue(Config.muted);
        assertEquals("Voice on", voice.getLabel());
        Session2 poll = NavigatorRunner.midlet.m_pApp.getNavigator().pollTask;
        assertTrue(poll.isRouting());
        run("Stop route");
        // back to the screen guidance was chosen on
        NavigatorRunner.waitForScreen(300);
        // Stopping ends routing in the poll task and sets both the session state and the route
        // state to 0.
        assertFalse(poll.isRouting());
        assertEquals(0, NavigatorRunner.midlet.m_pApp.navigationController.state);
        assertEquals(0, NavigatorRunner.midlet.m_pApp.navigationController.routeState);
    }
}
