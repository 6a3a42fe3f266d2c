/*
 * Shrinks every CIR timing so that the idle logout happens within a wait, then checks the server's
 * view of Alice.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** With logoutEnabled, a handler idle past cirLogoutDelay signs its sessions out at the server. */
public class CirLogoutTest {
    @BeforeClass
    public static void start() throws Exception {
        MessagingRun.start("logoutEnabled: true", "cirSessionTimeout: 0", "cirBaseWait: 100", "cirIdleLimit: 200",
                "cirLongWait: 300", "cirLogoutDelay: 100");
    }

    @AfterClass
    public static void stop() {
        MessagingRun.server.stop(0);
    }

    @Test
    public void signsOutWhenIdle() throws Exception {
        MessagingRun.contactList(0);
        assertTrue(MessagingRun.waitFor(() -> {
            try {
                // Alice shown offline in Bob's roster means the server ended Alice's session.
                return MessagingRun.rosterOf("bob@chat.local", "bob1").contains("alice@chat.local\tAlice\tFriends\toffline");
            } catch (Exception e) {
                // The condition cannot throw rosterOf's checked exception, so it fails the test as
                // an AssertionError.
                throw new AssertionError(e);
            }
        }));
    }
}
