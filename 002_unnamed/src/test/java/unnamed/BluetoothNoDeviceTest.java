/*
 * Starts the com.intel.bluetooth RMI server on a free port with no device behind it and the
 * navigator on that port, then checks the message shown when the search ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Bluetooth GPS (view 111) with no device around: the search ends in message 120, the search screen closed. */
public class BluetoothNoDeviceTest {
    @BeforeClass public static void start() throws Exception {
        System.clearProperty("location.track");
        int port = NavigatorRunner.freePort();
        com.intel.bluetooth.rmi.Server.start(String.valueOf(port));
        NavigatorRunner.startWithBluetooth(port);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    @Test public void noDeviceFoundSaysSo() throws Exception {
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(111);
        // Waits up to 40 s for screen 111 to close, then reads the menu view's private texts by
        // reflection. -6 then leads back to screen 100.
        for (int i = 0; i < 2000 && NavigatorRunner.state() == 111; i++) Thread.sleep(20);
        NavigatorRunner.waitForScreen(2);
        Field texts = MenuState.class.getDeclaredField("texts");
        texts.setAccessible(true);
        assertEquals("No Bluetooth GPS was found.", ((String[]) texts.get(NavigatorRunner.midlet.m_pApp.getView(-1)))[0]);
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(100);
    }
}
