/*
 * Replays a scripted GPS track through the running MIDlet and asks for a route to the Tower of
 * London. It then polls the navigation context and its message screen until the turn instruction,
 * the spoken prompt and the arrival state appear in turn. Each wait is a bounded poll of 20 ms
 * sleeps because guidance runs on the MIDlet's own threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Guidance: the GPS stand-in drives north, then east to the Tower of London, along the computed route. */
public class GuidanceTest {
    @BeforeClass public static void start() throws Exception {
        StringBuilder track = new StringBuilder();
        for (int i = 0; i < 8; i++) track.append("51.5012 -0.1415 0 10\n");
        // Four steps of 0.00733/4 degrees north: at i = 4 the latitude is 51.5012 + 0.00733 =
        // 51.50853, which is the latitude the eastward leg keeps.
        for (int i = 1; i <= 4; i++) track.append(51.5012 + i * 0.00733 / 4).append(" -0.1415 0 10\n");
        // Eight steps east at course 90: the last gives -0.1415 + 0.065368 = -0.076132, the
        // longitude where the track then stays with speed 0.
        for (int i = 1; i <= 8; i++) track.append("51.50853 ").append(-0.1415 + i * 0.065368 / 8).append(" 90 10\n");
        for (int i = 0; i < 30; i++) track.append("51.50853 -0.076132 90 0\n");
        NavigatorRunner.track(track.toString());
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void guidanceFollowsTheDriveToArrival() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        RoutePlanningTest.routeTo("tower of");
        for (int i = 0; i < 500 && session.state < 4; i++) Thread.sleep(20);
        NavigatorRunner.waitForScreen(400);
        MessageScreen shown = session.route;
        for (int i = 0; i < 1000 && !"Turn right.".equals(shown.getMainText()); i++) Thread.sleep(20);
        assertEquals("Turn right.", shown.getMainText());
        assertTrue("left " + shown.getDistance(), shown.getDistance() > 4000);
        assertEquals(13, shown.getIconId());
        // Polls for up to 20 s until the buffer is marked ready with 13 as its first value, the
        // same value as the turn icon.
        for (int i = 0; i < 1000 && !(session.bufferReady && session.buffer[0] == 13); i++) Thread.sleep(20);
        assertEquals("prompt played before the turn", 13, session.buffer[0]);
        for (int i = 0; i < 1500 && !"You will reach your destination.".equals(shown.getMainText()); i++) Thread.sleep(20);
        assertEquals(11, shown.getIconId());
        for (int i = 0; i < 1500 && session.state != 5; i++) Thread.sleep(20);
        assertEquals(5, session.state);
        assertEquals(0, shown.getDistance());
    }
}
