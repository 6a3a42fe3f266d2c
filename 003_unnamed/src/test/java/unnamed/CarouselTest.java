package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Left and right on the list show the accounts' carousel, which hides after CarousellTime and
 * shows the account it stopped at. With the user carousel, select on a contact shows its details
 * in place, a carousel of its address and presence that left and right turn; select again opens
 * the chat.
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
    public void switchesAccountsAndTurnsAContact() throws Exception {
        MessagingRun.contactList(0);
        MessagingRun.key(-4);
        assertTrue(ScreenManager.getInstance().isOverlayShowing());
        ContactListScreen bobs = MessagingRun.contactList(1);
        assertFalse(ScreenManager.getInstance().isOverlayShowing());
        assertEquals("Bob", Engine.getInstance().getAccount(1).roster.getName());
        assertEquals(2, bobs.getContactCount()); // Friends, Alice

        MessagingRun.keys(-2, 3); // Alice
        MessagingRun.key(-5);
        ContactItem alice = (ContactItem) bobs.getTopSprite();
        assertTrue(MessagingRun.waitFor(() -> alice.isExpanded()));
        assertSame(bobs, ScreenManager.getInstance().getCurrentScreen());
        MessagingRun.key(-4); // the presence
        assertTrue(MessagingRun.waitFor(() -> alice.getCarouselIndex() == 1));
        assertFalse(ScreenManager.getInstance().isOverlayShowing());
        MessagingRun.key(-3); // the address
        assertTrue(MessagingRun.waitFor(() -> alice.getCarouselIndex() == 0));
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ChatScreen
                && ((ChatScreen) ScreenManager.getInstance().getCurrentScreen()).getContact().id.equals("alice@chat.local")));
    }
}
