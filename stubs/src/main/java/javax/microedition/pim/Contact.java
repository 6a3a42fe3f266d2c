// Stand-in for the JSR-75 (PIM) javax.microedition.pim.Contact, which MicroEmulator 2.0.4 lacks:
// the fields and members called on a contact of PIM's list.
package javax.microedition.pim;

public interface Contact {
    int ADDR = 100;
    int FORMATTED_NAME = 105;
    int ADDR_STREET = 2;
    int ADDR_LOCALITY = 3;
    int ADDR_POSTALCODE = 5;

    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);
}
