package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** With the camera enabled, Send picture is offered; a phone without a camera reports the error. */
public class CameraTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("CameraUsageEnabled: true");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void reportsTheMissingCamera() throws Exception {
        MessagingRun.contactList(0);
        MessagingRun.openChat(1);
        MessagingRun.key(-6); // Menu: Send, Send picture, ...
        MessagingRun.key(-2);
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> Strings.get(Strings.CAMERA_ERROR).equals(MessagingRun.dialogText())));
    }
}
