// Stand-in for the JSR-75 (PIM) javax.microedition.pim.PIM, which MicroEmulator 2.0.4 lacks. Its
// one list is the phone's contacts, read from the file named by the system property
// "pim.contacts": one "name | street | town | postal code" line a contact (without the address
// fields the contact has no address). Without that file the list cannot be opened.
package javax.microedition.pim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    /**
     * The mode is ignored in this stub, while the JSR-75 PIM throws IllegalArgumentException for a
     * mode other than READ_ONLY, WRITE_ONLY or READ_WRITE.
     */
    public PIMList openPIMList(int type, int mode) throws PIMException {
        String file = System.getProperty("pim.contacts");
        if (type != CONTACT_LIST || file == null) {
            throw new PIMException("no contact list set in pim.contacts");
        }
        List<String[]> contacts = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.split("\\|");
                    for (int i = 0; i < fields.length; i++) {
                        fields[i] = fields[i].trim();
                    }
                    contacts.add(fields);
                }
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
        return new PIMList() {
            private boolean open = true;

            /** The contacts one of whose fields holds the text, in any case. */
            public Enumeration items(String matching) throws PIMException {
                if (!open) {
                    throw new PIMException("the list is closed");
                }
                Vector<Contact> found = new Vector<Contact>();
                for (String[] fields : contacts) {
                    for (String field : fields) {
                        if (field.toLowerCase().contains(matching.toLowerCase())) {
                            found.addElement(contact(fields));
                            break;
                        }
                    }
                }
                return found.elements();
            }

            public void close() {
                open = false;
            }
        };
    }

    private static Contact contact(final String[] fields) {
        return new Contact() {
            public int countValues(int field) {
                return (field == FORMATTED_NAME || (field == ADDR && fields.length > 1)) ? 1 : 0;
            }

            public String getString(int field, int index) {
                if (field != FORMATTED_NAME || index != 0) {
                    throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
                }
                return fields[0];
            }

            // Any field with a value, FORMATTED_NAME too, gets the address array in this stub,
            // while JSR-75 throws IllegalArgumentException for a field that is not of string-array
            // type.
            public String[] getStringArray(int field, int index) {
                if (index >= countValues(field)) {
                    throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
                }
                String[] address = new String[7];
                int[] parts = {ADDR_STREET, ADDR_LOCALITY, ADDR_POSTALCODE};
                for (int i = 0; i < parts.length && i + 1 < fields.length; i++) {
                    address[parts[i]] = fields[i + 1];
                }
                return address;
            }
        };
    }
}
