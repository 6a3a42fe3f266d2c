package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Typing filters the contact list by name; clearing the text brings the whole list back. */
public class FilterTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start();
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void filtersAsTheUserTypes() throws Exception {
        ContactListScreen list = MessagingRun.contactList(0);
        MessagingRun.type("a"); // Carol and Dave, without groups
        assertTrue(MessagingRun.waitFor(() -> list.getContactCount() == 2));
        assertEquals("carol@chat.local", ((Contact) list.getSelectedContact()).id);
        MessagingRun.type("v");
        assertTrue(MessagingRun.waitFor(() -> list.getContactCount() == 1));
        assertEquals("dave@chat.local", ((Contact) list.getSelectedContact()).id);
        MessagingRun.keys(-8, 2); // clear
        assertTrue(MessagingRun.waitFor(() -> list.getContactCount() == 6));
    }
}
