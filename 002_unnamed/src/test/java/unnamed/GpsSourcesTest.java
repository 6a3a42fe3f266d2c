/*
 * Starts the navigator logged in with no track and feeds its GPS loop from two sources, in name
 * order. First come NMEA datagrams sent to local UDP port 5002, including after the receiver's
 * connection is closed and the app is paused and resumed. Then the simulated GPS is driven along a
 * one-leg route loaded straight into the session's data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import javax.microedition.io.Connection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The GPS sources of the navigation loop on a phone without JSR-179: NMEA on UDP 5002, the simulated GPS. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsSourcesTest {
    @BeforeClass public static void start() throws Exception {
        System.clearProperty("location.track");
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void a_nmeaDatagramsGiveTheFix() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        byte[] nmea = ("$GPGGA,120000,5130.204,N,00007.176,W,1,08,0.9,10.0,M,47.0,M,,*66\r\n"
                + "$GPRMC,120000,A,5130.204,N,00007.176,W,10.0,90.0,171226,,*03\r\n").getBytes("US-ASCII");
        try (DatagramSocket socket = new DatagramSocket()) {
            // Resends every 200 ms, up to 50 times, until the session counts a fix, because a
            // datagram sent before the receiver listens is lost.
            for (int i = 0; i < 50 && session.fixCount == 0; i++) {
                socket.send(new DatagramPacket(nmea, nmea.length, InetAddress.getByName("127.0.0.1"), 5002));
                Thread.sleep(200);
            }
        }
        for (int i = 0; i < 50 && session.tracker.x == 0; i++) Thread.sleep(20);
        // 51503400 is 51 degrees 30.204 minutes in millionths of a degree, and -119600 is 7.176
        // minutes west.
        assertEquals(51503400, session.tracker.x, 1);
        assertEquals(-119600, session.tracker.y, 1);
    }

    @Test public void a_receiverClosedByThePhoneListensAgainOnResume() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        DatagramReceiver receiver = (DatagramReceiver) NavigatorRunner.midlet.m_pGpsReader;
        // The receiver's private connection is reached by reflection and closed from outside. The
        // wait ends once the receiver has cleared the field.
        Field connection = DatagramReceiver.class.getDeclaredField("connection");
        connection.setAccessible(true);
        ((Connection) connection.get(receiver)).close();
        for (int i = 0; i < 250 && connection.get(receiver) != null; i++) Thread.sleep(20);
        MIDletAccess access = MIDletBridge.getMIDletAccess(NavigatorRunner.midlet);
        // Pausing and then resuming through MIDletAccess is what must make the receiver listen
        // again.
        access.pauseApp();
        access.startApp();
        byte[] nmea = "$GPRMC,120100,A,5131.000,N,00007.176,W,10.0,90.0,171226,,*03\r\n".getBytes("US-ASCII");
        try (DatagramSocket socket = new DatagramSocket()) {
            // The new latitude of 31.000 minutes gives 51516667, so the check sees this fix and
            // not the one from the first test.
            for (int i = 0; i < 50 && session.tracker.x != 51516667; i++) {
                socket.send(new DatagramPacket(nmea, nmea.length, InetAddress.getByName("127.0.0.1"), 5002));
                Thread.sleep(200);
            }
        }
        assertEquals(51516667, session.tracker.x, 1);
    }

    @Test public void b_simulatedGpsDrivesAlongTheRoute() throws Exception {
        Context session = NavigatorRunner.midlet.m_pApp.navigationController;
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(header);
        // Header for Timeout.load part 1: start and end latitude and longitude, 1112 m and one
        // leg. The end lies 0.01 degree due north of the start.
        for (int v : new int[] {51500000, -120000, 51510000, -120000, 1112, 1}) out.writeInt(v);
        ByteArrayOutputStream legs = new ByteArrayOutputStream();
        out = new DataOutputStream(legs);
        // Part 2 has last flag 1 and one leg with heading 0 and turn 0, so loading it returns -6
        // and marks the route complete.
        out.writeByte(1);
        out.writeShort(1);
        for (int v : new int[] {51500000, -120000, 51510000, -120000, 1112, 0, 0}) out.writeInt(v);
        session.data.load(1, header.toByteArray());
        session.data.load(2, legs.toByteArray());
        Config.simulation = true;
        // Setting gpsRestart with simulation on makes the loop switch to the simulated source.
        session.gpsRestart = true;
        // The longitude reaching -120000, the route's own, shows the simulated source has taken
        // over from the UDP fix at -119600.
        for (int i = 0; i < 250 && session.tracker.y != -120000; i++) Thread.sleep(20);
        int first = session.tracker.x;
        for (int i = 0; i < 250 && session.tracker.x == first; i++) Thread.sleep(20);
        int later = session.tracker.x;
        // The position must start at or past the route start and move north, yet stay under
        // 51501000, within 0.001 degree of the start.
        assertTrue(first + " then " + later, first >= 51500000 && later > first && later < 51501000);
        assertEquals(-120000, session.tracker.y);
    }
}
