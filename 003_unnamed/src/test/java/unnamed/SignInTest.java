package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** ui.Main signs in with the JAD's login info and shows the contact list the server keeps. */
public class SignInTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start();
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void showsTheContactListInGroupsAfterSignIn() throws Exception {
        ContactListScreen list = MessagingRun.contactList(0);
        // groups Friends (Bob, Carol) and Work (Dave, Erin), each header followed by its members
        assertEquals(6, list.getContactCount());
        assertEquals("Alice", Engine.getInstance().getAccount(0).roster.getName());
        // down: from the menu entry to the own item, into the list (Friends), then Bob and Carol
        MessagingRun.keys(-2, 4);
        assertTrue("Carol selected", MessagingRun.waitFor(() -> list.getSelectedContact() instanceof Contact
                && ((Contact) list.getSelectedContact()).id.equals("carol@chat.local")));
        assertEquals("away", ((Contact) list.getSelectedContact()).status);
    }
}
