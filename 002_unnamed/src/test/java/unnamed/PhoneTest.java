/*
 * Checks the MIDlet's phone side in one session. Pausing and resuming through the MIDlet bridge
 * switches guidance sound off and on again. A place saved before the tests is called through a
 * platform request and sent by SMS, and an SMS to the MIDlet's port lands in the inbox. The tests
 * run in name order because b_ leaves the address book (screen 650) open for c_, and c_'s key
 * presses start from there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The phone's side: a call pauses guidance, a saved place is called and sent by SMS. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneTest {
    @BeforeClass public static void start() throws Exception {
        NavigatorRunner.start(true);
        NavigatorRunner.logIn("demo", "demo");
        NavigatorRunner.waitForScreen(100);
        // The footer 5123 is both the number dialled (tel:5123) and the SMS port c_ listens on;
        // the coordinates are in millionths of a degree.
        SaveRecord office = new SaveRecord();
        office.title = "Office";
        office.footer = "5123";
        office.payload = new LocationItem((byte) 11);
        office.payload.lat = 51507351;
        office.payload.lon = -127758;
        AuditManager.log(office);
    }

    @AfterClass public static void stop() {
        NavigatorRunner.stop();
    }

    private static boolean soundActive() throws Exception {
        Field f = NavController.class.getDeclaredField("soundActive");
        f.setAccessible(true);
        return f.getBoolean(NavigatorRunner.midlet.m_pApp);
    }

    @Test public void a_callPausesGuidanceUntilResumed() throws Exception {
        // pauseApp and startApp are called the way the platform calls them around an incoming
        // call.
        MIDletBridge.getMIDletAccess(NavigatorRunner.midlet).pauseApp();
        assertEquals(false, soundActive());
        MIDletBridge.getMIDletAccess(NavigatorRunner.midlet).startApp();
        assertEquals(true, soundActive());
        NavigatorRunner.waitForScreen(100);
    }

    @Test public void b_callTheSavedPlace() throws Exception {
        // Four down presses reach Address book (index 4); the two selects after screen 650 lead to
        // screen 102.
        for (int i = 0; i < 4; i++) NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(650);
        NavigatorRunner.press(-5);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(102);
        NavigatorRunner.press(-6);
        // NavigatorRunner's emulator context records the URL and returns false; this loop waits up
        // to 5 s for the URL to appear.
        for (int i = 0; i < 250 && NavigatorRunner.platformRequest == null; i++) Thread.sleep(20);
        assertEquals("tel:5123", NavigatorRunner.platformRequest);
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(650);
    }

    @Test public void c_sendTheSavedPlaceBySms() throws Exception {
        // The receiving connection is opened and its receive started on another thread before any
        // key is pressed, so the message cannot arrive unheard; get waits at most 10 s.
        MessageConnection inbox = (MessageConnection) Connector.open("sms://:5123");
        Future<?> message = Executors.newSingleThreadExecutor().submit(() -> inbox.receive());
        NavigatorRunner.press(-5);
        NavigatorRunner.press(-2);
        NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        String text = ((TextMessage) message.get(10, TimeUnit.SECONDS)).getPayloadText();
        // Coordinates are written with six decimals, so 51507351 becomes 51.507351.
        assertTrue(text, text.startsWith("Office ") && text.endsWith("(51.507351,-0.127758)"));
        inbox.close();
    }

    @Test public void d_aMessageToTheMidletsSmsPortIsInTheInbox() throws Exception {
        MessageConnection phone = (MessageConnection) Connector.open("sms://5010");
        TextMessage sms = (TextMessage) phone.newMessage("text");
        sms.setPayloadText("Meet at the Office");
        phone.send(sms);
        phone.close();
        // The MIDlet receives messages asynchronously, so this allows up to 5 s for the message to
        // be marked new.
        for (int i = 0; i < 250 && !RecordIndex.hasNewMessages(); i++) Thread.sleep(20);
        assertTrue(RecordIndex.hasNewMessages());
        NavigatorRunner.press(-7);
        NavigatorRunner.waitForScreen(100);
        // Five down presses reach Inbox (index 5); selecting it shows screen 2, whose first text
        // is the message.
        for (int i = 0; i < 5; i++) NavigatorRunner.press(-2);
        NavigatorRunner.press(-5);
        NavigatorRunner.waitForScreen(2);
        Field texts = MenuState.class.getDeclaredField("texts");
        texts.setAccessible(true);
        assertEquals("Meet at the Office", ((String[]) texts.get(NavigatorRunner.midlet.m_pApp.getView(-1)))[0]);
    }
}
