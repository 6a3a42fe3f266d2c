/*
 * Reads one cached image record from a binary stream: six ints for id, group and start and end
 * coordinates, a short of flags, a length-prefixed image byte block, an age in seconds, and a
 * count-prefixed list of entries, each a byte kind plus a UTF string. The constructor puts every
 * field in a not-loaded state, readFrom fills them in that fixed order, and toImage decodes the
 * bytes kept by the last readFrom, so it must follow a successful read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CachedImageData {

    public int id, groupId, startX, startY, endX, endY;
    /**
     * Set only as the last step of readFrom, so a read that throws leaves it unchanged even though
     * earlier fields may already hold new values.
     */
    public boolean loaded;
    public short flags;
    /**
     * Number of valid bytes at the start of imageData, which may be longer; -1 until the first
     * read.
     */
    private int dataLength;
    public long timestamp;
    public byte[] imageData;
    public TagEntry[] entries;

    public CachedImageData() {
        loaded = false;
        id = groupId = -1;
        startX = startY = endX = endY = Integer.MIN_VALUE;
        flags = -1;
        dataLength = -1;
        imageData = null;
        entries = null;
    }

    public final void readFrom(DataInputStream in, boolean skipImage) throws IOException {
        id = in.readInt();
        groupId = in.readInt();
        startX = in.readInt();
        startY = in.readInt();
        endX = in.readInt();
        endY = in.readInt();
        flags = in.readShort();

        // read image data
        dataLength = in.readInt();
        if (dataLength < 0) {
            throw new IOException("Invalid image data length: " + dataLength);
        }

        // A buffer from an earlier read is kept when large enough, e.g. an old 5000-byte array
        // receives a 3000-byte record in its first 3000 bytes, which is why toImage decodes
        // dataLength bytes rather than imageData.length.
        if (imageData != null && imageData.length >= dataLength) {
            // re-use existing storage
        } else {
            // must re-allocate
            imageData = new byte[dataLength];
        }
        in.readFully(imageData, 0, dataLength);

        // age of the data in seconds
        int age = in.readInt();
        long curDate = System.currentTimeMillis();
        // The long operand keeps the millisecond product from overflowing int; an age of 3600
        // gives a timestamp one hour before now.
        timestamp = curDate - age * (long) 1000;

        // read info entries
        int count = in.readShort();
        // readShort is signed, so a value above 32767 arrives negative and is rejected here.
        if (count < 0) {
            throw new IOException("Invalid entry count: " + count);
        }
        entries = new TagEntry[count];
        TagEntry o;
        for (int a = 0; a < count; ++a) {
            entries[a] = o = new TagEntry();
            o.reset();
            o.kind = in.readByte();
            o.value = in.readUTF();
        }

        // loaded successfully
        loaded = true;
    }

    public final Image toImage() {
        return Image.createImage(imageData, 0, dataLength);
    }
}
