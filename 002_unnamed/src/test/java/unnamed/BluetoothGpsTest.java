/*
 * Runs a Bluetooth GPS device, btgps.GpsDevice, as a separate Java process on a free port, fed
 * from a temporary file holding one RMC sentence, and starts the navigator with Bluetooth on that
 * port. The tests run in name order against that one device and app. Test a finds the device and
 * connects, b searches again and connects to the new find, and c starts guidance and then destroys
 * the device process. Every wait polls in 20 ms steps up to a bound and then asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Bluetooth GPS (view 111): without a GPS of its own the phone finds the GPS device, connects and reads it; Search searches again; when it goes away during guidance, the GPS is lost (76). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothGpsTest {
    private static Process device;

    @BeforeClass public static void start() throws Exception {
        // The property is JVM-wide, so clearing it keeps a value set by an earlier test class from
        // carrying over.
        System.clearProperty("location.track");
        File nmea = File.createTempFile("gps", ".nmea");
        nmea.deleteOnExit();
        Files.write(nmea.toPath(), "$GPRMC,120000,A,5130.864,N,00007.665,W,0.0,0.0,171226,,*19\n".getBytes("US-ASCII"));
        int port = NavigatorRunner.freePort();
        device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "btgps.GpsDevice", String.valueOf(port), nmea.getPath()).redirectErrorStream(true).start();
        // Blocks until the device process prints its first line, so the navigator starts only
        // after the device is up. Because errors are redirected, an error line also ends this
        // wait.
        new java.io.BufferedReader(new java.io.InputStreamReader(device.getInputStream())).readLine();
        NavigatorRunner.startWithBluetooth(port);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
        device.destroy();
    }

    @Test public void a_searchChooseAndReadTheDevice() throws Exception {
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(111);
        BluetoothModel model = (BluetoothModel) NavigatorRunner.midlet.m_pApp.getView(111);
        BaseScreen2 screen = (BaseScreen2) NavigatorRunner.shown();
        // Polls up to 30 s for state 4 with three items, Search first and the device address
        // third.
        for (int i = 0; i < 1500 && !(model.state == 4 && screen.getItemCount() == 3 && "Search".equals(screen.getItem(0).getText())); i++) {
            Thread.sleep(20);
        }
        assertEquals(4, model.state);
        assertEquals(3, screen.getItemCount());
        assertEquals(model.getDeviceAddress(), screen.getItem(2).getText());
        // -2 moves focus down to index 1, the Connect entry, before it is selected.
        NavigatorRunner.press(-2);
        for (int i = 0; i < 100 && screen.focusIndex != 1; i++) Thread.sleep(20);
        assertEquals("Connect", screen.getFocusedItem().getText());
        NavigatorRunner.press(-5);
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        // 51514400 is 51 degrees 30.864 minutes in millionths of a degree, and -127750 is 7.665
        // minutes west, the sentence's position. The tolerance of 1 allows for rounding.
        for (int i = 0; i < 500 && Math.abs(session.tracker.x - 51514400) > 1; i++) Thread.sleep(20);
        assertEquals(51514400, session.tracker.x, 1);
        assertEquals(-127750, session.tracker.y, 1);
        assertEquals(0, model.lastError);
    }

    @Test public void b_searchSearchesAgainAndListsTheDeviceOnce() throws Exception {
        BluetoothModel model = (BluetoothModel) NavigatorRunner.midlet.m_pApp.getView(111);
        BaseScreen2 screen = (BaseScreen2) NavigatorRunner.shown();
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        // This is the reader connected by test a, so a new connection shows up as a different
        // object.
        Object connected = session.gpsReader;
        for (int i = 0; i < 1500 && !(model.state == 4 && screen.getItemCount() == 3); i++) Thread.sleep(20);
        // A new search must put a new item in slot 2. The count staying at 3 shows the device was
        // not added twice.
        ConfirmDialog found = screen.getItem(2);
        NavigatorRunner.press(-1);
        for (int i = 0; i < 100 && screen.focusIndex != 0; i++) Thread.sleep(20);
        assertEquals("Search", screen.getFocusedItem().getText());
        NavigatorRunner.press(-5);
        for (int i = 0; i < 1500 && !(model.state == 4 && screen.getItemCount() == 3 && screen.getItem(2) != found); i++) Thread.sleep(20);
        assertTrue("a new search found the device again", screen.getItem(2) != found);
        assertEquals("listed once", 3, screen.getItemCount());
        assertEquals(model.getDeviceAddress(), screen.getItem(2).getText());
        NavigatorRunner.press(-2);
        for (int i = 0; i < 100 && screen.focusIndex != 1; i++) Thread.sleep(20);
        NavigatorRunner.press(-5);
        for (int i = 0; i < 500 && session.gpsReader == connected; i++) Thread.sleep(20);
        assertTrue("Connect takes the device found again", session.gpsReader instanceof StreamReceiver && session.gpsReader != connected);
    }

    @Test public void c_gpsLostWhenTheDeviceGoesAwayDuringGuidance() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        // When this test runs alone, it first connects through test a.
        if (!(session.gpsReader instanceof StreamReceiver)) a_searchChooseAndReadTheDevice();
        // Presses -8 up to ten times, 200 ms apart, until the screen is 100, where a route can be
        // planned.
        for (int i = 0; i < 10 && NavigatorRunner.state() != 100; i++) {
            NavigatorRunner.press(-8);
            Thread.sleep(200);
        }
        RoutePlanningTest.routeTo("tower of");
        NavigatorRunner.waitForScreen(400);
        for (int i = 0; i < 500 && session.state != 4; i++) Thread.sleep(20);
        // Lets guidance run 1.5 s after the session reaches state 4 before the device process is
        // destroyed.
        Thread.sleep(1500);
        device.destroy();
        for (int i = 0; i < 1500 && NavigatorRunner.state() != 2; i++) Thread.sleep(20);
        // Waits up to 30 s for screen 2 and expects GPS status 0 once the link is gone.
        assertEquals(0, session.gpsSource.getStatus());
        NavigatorRunner.waitForScreen(2);
    }
}
