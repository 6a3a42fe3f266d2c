package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With the user carousel, select on a contact shows its details in place; left and right show the
 * accounts' carousel, which hides after CarousellTime and shows the account it stopped at.
 */
public class CarouselTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("DisplayUserCarousel: true", "CarousellTime: 500",
                "communityCount: 2", "userName-1: bob@chat.local", "password-1: bob1");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void showsDetailsAndSwitchesAccounts() throws Exception {
        ContactListScreen list = MessagingRun.contactList(0);
        MessagingRun.keys(-2, 3); // Bob
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> ((ContactItem) list.getTopSprite()).isExpanded()));
        assertSame(list, ScreenManager.getInstance().getCurrentScreen());

        MessagingRun.key(-4);
        assertTrue(ScreenManager.getInstance().isOverlayShowing());
        ContactListScreen bobs = MessagingRun.contactList(1);
        assertFalse(ScreenManager.getInstance().isOverlayShowing());
        assertEquals("Bob", Engine.getInstance().getAccount(1).roster.getName());
        assertEquals(2, bobs.getContactCount()); // Friends, Alice
    }
}
