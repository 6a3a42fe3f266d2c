/*
 * Drives the chat menu's Send picture item through MessagingRun, first with video capture reported
 * unsupported, then supported. Name order matters: b_ does not open a chat but continues from the
 * chat and error dialog that a_ leaves on screen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** With the camera enabled, Send picture takes a picture and sends it to the chat's contact; a phone without a camera reports the error. */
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
        // With this property false the phone reports no camera, so Send picture must show the
        // camera error.
        System.setProperty("supports.video.capture", "false");
        MessagingRun.contactList(0);
        MessagingRun.openChat(1);
        sendPicture();
        assertTrue(MessagingRun.waitFor(() -> Strings.get(Strings.CAMERA_ERROR).equals(MessagingRun.dialogText())));
    }

    @Test
    public void b_sendsAPictureToTheContact() throws Exception {
        // Once cleared, the property no longer reports a missing camera, so the same menu path now
        // reaches the capture screen.
        System.clearProperty("supports.video.capture");
        MessagingRun.key(-5);
        ChatScreen chat = (ChatScreen) ScreenManager.getInstance().getCurrentMenu();
        sendPicture();
        // suspended[0] is set while the capture screen shows and is cleared again on return, as
        // the check after sending confirms.
        assertTrue(MessagingRun.waitFor(() -> AlertManager.getInstance().suspended[0]
                && ScreenManager.getInstance().getCurrentScreen() instanceof CameraCapture));
        MessagingRun.key(-6); // Send: takes the picture
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() == chat
                && MessagingRun.lines(chat).matches(".*Picture sent \\(\\d+ bytes\\)\\|")));
        assertFalse(AlertManager.getInstance().suspended[0]);
        String bob = MessagingRun.signIn("bob@chat.local", "bob1");
        assertTrue(MessagingRun.ask("type=events", "session=" + bob).contains("picture\talice@chat.local\t"));
    }
}
