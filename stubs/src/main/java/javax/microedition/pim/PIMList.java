// Stand-in for the JSR-75 (PIM) javax.microedition.pim.PIMList, which MicroEmulator 2.0.4 lacks:
// the members called on the contact list PIM opens.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items(String matching) throws PIMException;

    void close() throws PIMException;
}
