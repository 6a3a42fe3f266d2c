package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * one saved entry: three strings, a timestamp and a typed payload
 */
public final class SaveRecord{
	
		public String title;
		
		public long timestamp;
		
		public String subtitle;
		
		public String footer;
		
		public DataSource payload;
		
		public SaveRecord() {
			payload = new LocationItem();
			reset();
		}
		
		public final void reset() {
			payload.clear();
			timestamp = 0L;
			title = "";
			subtitle = "";
			footer = "";
		}
		
		/**
		 * legacy layout starts with version 2; both put the type byte before the payload, the
		 * newer layout the variant byte after it
		 */
		public final void write(DataOutputStream stream, boolean legacyFormat)
		throws IOException {
			if (legacyFormat) {
				stream.writeInt(2);
			}
			stream.writeLong(timestamp);
			stream.writeUTF(title);
			stream.writeUTF(subtitle);
			stream.writeUTF(footer);
			stream.writeByte(payload.type);
			if (!legacyFormat) {
				stream.writeByte(payload.variant);
			}
			payload.write(stream, legacyFormat);
		}
		
		public final void read(DataInputStream stream, boolean legacyFormat)
		throws IOException {
			boolean readTimestamp = true;
			int version;
			// version 1 records carry no timestamp
			if (legacyFormat && (version = stream.readInt()) == 1) {
				readTimestamp = false;
			}
			if (readTimestamp) {
				timestamp = stream.readLong();
			}
			title = stream.readUTF();
			subtitle = stream.readUTF();
			footer = stream.readUTF();
			byte type;
			// types 13 and 15 pick their own payload classes
			if ((type = stream.readByte()) == 13) {
				payload = new ImageTarget();
			} else if (type == 15) {
				payload = new DataSet();
			} else {
				payload = new LocationItem(type);
			}
			if (!legacyFormat) {
				payload.variant = stream.readByte();
			}
			payload.read(stream, legacyFormat, 1);
		}
		
		public final String toString() {
			return title;
		}
		
		/**
		 * null and any object that is not a SaveRecord compare unequal
		 */
		public final boolean equals(Object o) {
			int count = 0;
			try {
				SaveRecord other = (SaveRecord)o;
				count = ((other != null && timestamp == other.timestamp && title.equals(other.title) && subtitle.equals(other.subtitle) && footer.equals(other.footer) && payload.matches(other.payload)) ? 1 : 0);
			} catch (ClassCastException ex) {
			}
			return count != 0;
		}
	}
