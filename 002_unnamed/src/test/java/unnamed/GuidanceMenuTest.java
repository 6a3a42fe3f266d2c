package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The guidance menu: the left soft key walks its entries, select runs one (voice, stop route, night colours). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuidanceMenuTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.track("51.5012 -0.1415 0 0\n");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void voiceToggleAndStopRoute() throws Exception {
        RoutePlanningTest.routeTo("tower of");
        NavigatorRunner.waitForScreen(400);
        GuidanceScreen screen = (GuidanceScreen) NavigatorRunner.shown();
        MenuItem voice = (MenuItem) screen.menuEntries.elementAt(0);
        assertEquals("Voice off", voice.getLabel());
        NavigatorRunner.press(-5);
        for (int i = 0; i < 100 && Config.gpsOn; i++) Thread.sleep(20);
        assertFalse(Config.gpsOn);
        assertTrue(Config.muted);
        assertEquals("Voice on", voice.getLabel());
        Session2 poll = NavigatorRunner.midlet.m_pApp.getNavigator().pollTask;
        assertTrue(poll.isRouting());
        for (int i = 0; i < 3; i++) NavigatorRunner.press(-6);
        for (int i = 0; i < 100 && screen.getSelectedIndex() != 3; i++) Thread.sleep(20);
        assertEquals("Stop route", ((MenuItem) screen.menuEntries.elementAt(3)).getLabel());
        NavigatorRunner.press(-5);
        for (int i = 0; i < 100 && poll.isRouting(); i++) Thread.sleep(20);
        assertFalse(poll.isRouting());
    }

    @Test public void whenStoppedNightColoursSwitchBothWays() throws Exception {
        if (NavigatorRunner.state() != 400) RoutePlanningTest.routeTo("tower of");
        NavigatorRunner.waitForScreen(400);
        GuidanceScreen screen = (GuidanceScreen) NavigatorRunner.shown();
        for (int i = 0; i < 13 && !"Night colours".equals(((MenuItem) screen.menuEntries.elementAt(screen.getSelectedIndex())).getLabel()); i++) {
            NavigatorRunner.press(-6);
            Thread.sleep(50);
        }
        MenuItem night = (MenuItem) screen.menuEntries.elementAt(screen.getSelectedIndex());
        assertEquals("Night colours", night.getLabel());
        NavigatorRunner.press(-5);
        for (int i = 0; i < 100 && !Config.nightMode; i++) Thread.sleep(20);
        assertTrue(Config.nightMode);
        assertEquals("Day colours", night.getLabel());
        assertEquals(0xf6f7f8, screen.backColor);
        NavigatorRunner.press(-5);
        for (int i = 0; i < 100 && Config.nightMode; i++) Thread.sleep(20);
        assertEquals("Night colours", night.getLabel());
        assertEquals(0, screen.backColor);
    }
}
