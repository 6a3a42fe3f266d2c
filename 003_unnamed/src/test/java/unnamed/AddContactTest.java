package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Add contact from the list's menu: a refused empty name, a duplicate, help, then a new contact. */
public class AddContactTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start();
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    private static void openAddContact() throws Exception {
        MessagingRun.key(-6); // Options
        MessagingRun.key(-5); // Add contact
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentScreen() instanceof ComposeScreen));
    }

    private static void dismiss(String text) throws Exception {
        assertTrue(text, MessagingRun.waitFor(() -> text.equals(MessagingRun.dialogText())));
        Thread.sleep(1000); // a refusal stays up past the slide to the list
        assertEquals(text, MessagingRun.dialogText());
        MessagingRun.key(-7);
        assertTrue(MessagingRun.waitFor(() -> MessagingRun.dialogText() == null));
    }

    @Test
    public void addsAContact() throws Exception {
        ContactListScreen list = MessagingRun.contactList(0);
        openAddContact();
        MessagingRun.key(-7); // Add, with no name
        dismiss("This user name is not valid.\n(code: -1)");

        MessagingRun.key(-2); // from the domain to the user name
        MessagingRun.type("bob");
        MessagingRun.key(-7);
        assertTrue(MessagingRun.waitFor(() -> ScreenManager.getInstance().getCurrentMenu() == list));
        dismiss("Already a contact\n(code: 409)");

        openAddContact();
        MessagingRun.key(-6); // Options
        MessagingRun.key(-5); // Help
        dismiss(Strings.get(Strings.ADD_CONTACT_HELP));
        assertTrue(ScreenManager.getInstance().getCurrentScreen() instanceof ComposeScreen);
        MessagingRun.key(-2);
        MessagingRun.type("frank");
        MessagingRun.key(-7);
        // the new group Contacts with Frank
        assertTrue(MessagingRun.waitFor(() -> list.getContactCount() == 8));
        assertTrue(Engine.getInstance().getAccount(0).roster.contains("frank@chat.local"));
        assertTrue(MessagingRun.rosterOf("alice@chat.local", "alice1").contains("contact\tfrank@chat.local\tFrank\tContacts"));
        Thread.sleep(1000);
        assertSame(list, ScreenManager.getInstance().getCurrentScreen()); // not back on Add contact
    }
}
