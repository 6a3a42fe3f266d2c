package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** With the camera enabled, Send picture starts the camera; a phone without a camera reports the error. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("CameraUsageEnabled: true");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    static void sendPicture() throws Exception {
        MessagingRun.key(-6); // Menu: Send, Send picture, ...
        MessagingRun.key(-2);
        MessagingRun.key(-5);
    }

    @Test
    public void a_reportsTheMissingCamera() throws Exception {
        System.setProperty("supports.video.capture", "false");
        MessagingRun.contactList(0);
        MessagingRun.openChat(1);
        sendPicture();
        assertTrue(MessagingRun.waitFor(() -> Strings.get(Strings.CAMERA_ERROR).equals(MessagingRun.dialogText())));
    }

    @Test
    public void b_startsTheCameraAndHoldsTheAlerts() throws Exception {
        System.clearProperty("supports.video.capture");
        MessagingRun.key(-5);
        sendPicture();
        assertTrue(MessagingRun.waitFor(() -> AlertManager.getInstance().suspended[0]));
    }
}
