/*
 * Writes a SaveRecord with every field set to bytes and reads it back into a fresh one in the same
 * layout, comparing the two with SaveRecord.equals. The single test runs three payload kinds, each
 * with legacy false and then true.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;

/** A saved place reads back as it was written, whatever the kind of its place. */
public class SaveRecordTest {
    private static SaveRecord roundTrip(DataSource place, boolean legacy) throws Exception {
        SaveRecord record = new SaveRecord();
        record.title = "Home";
        record.subtitle = "1 High Street";
        record.footer = "+44 20 7946 0000";
        record.timestamp = 42;
        record.payload = place;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        record.write(new DataOutputStream(bytes), legacy);
        SaveRecord back = new SaveRecord();
        back.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), legacy);
        assertEquals(record, back);
        return back;
    }

    @Test public void everyKindOfPlaceInBothLayouts() throws Exception {
        LocationItem plain = new LocationItem((byte) 11);
        plain.lat = 51501364;
        plain.lon = -141890;
        plain.name = "Buckingham Palace";
        for (boolean legacy : new boolean[] {false, true}) {
            // The negative longitude checks that the sign survives. The casts on the other two
            // payloads fail unless each comes back as its own class.
            assertEquals(-141890, roundTrip(plain, legacy).payload.lon);
            ImageTarget poi = new ImageTarget();
            poi.title = "Cafe";
            assertEquals("Cafe", ((ImageTarget) roundTrip(poi, legacy).payload).title);
            DataSet data = new DataSet();
            data.attributes.put("url", "http://127.0.0.1/");
            assertEquals("http://127.0.0.1/", ((DataSet) roundTrip(data, legacy).payload).attributes.get("url"));
        }
    }
}
