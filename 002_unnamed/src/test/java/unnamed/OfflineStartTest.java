package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** With no server the session fails: its message shows over the main menu. */
public class OfflineStartTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.start(false);
    }

    @Test public void unreachableServerShowsMessageOverMainMenu() throws Exception {
        NavigatorRunner.waitForScreen(2);
        assertEquals(Messages.get(55), "Cannot connect to the server.");
        NavigatorRunner.press(-6);
        NavigatorRunner.waitForScreen(100);
    }
}
