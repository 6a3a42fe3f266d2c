package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Select on a group header collapses the group, and again expands it; offline contacts hide by setting. */
public class GroupTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("showOffline: false");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void collapsesAndExpandsAGroup() throws Exception {
        ContactListScreen list = MessagingRun.contactList(0);
        // Dave is offline: Friends, Bob, Carol, Work, Erin
        assertEquals(5, list.getContactCount());
        MessagingRun.keys(-2, 2);
        assertEquals("Friends", ((ContactGroup) list.getSelectedContact()).name);
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> list.getContactCount() == 3));
        assertTrue(((ContactGroup) list.getSelectedContact()).collapsed);
        MessagingRun.key(-5);
        assertTrue(MessagingRun.waitFor(() -> list.getContactCount() == 5));
    }
}
