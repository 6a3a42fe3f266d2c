package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A marker centred at posX,posY in map coordinates. isNear ignores state 0, and moveTo raises it
 * to 1. State 2 on kind 3 adds a question mark.
 */
public final class MapMarker {
    public byte kind;
    public byte state;
    short posX;
    short posY;
    short width;
    short height;
    Image icon;
    DataSource item;
    private final MapScreen owner;

    MapMarker(MapScreen mapScreen, int n2) {
        this.owner = mapScreen;
        this.kind = (byte)n2;
        this.state = 0;
    }

    /**
     * Without an icon the box is 15 by 15. The marker starts at state 1 only when it has an item
     * and bl2 is false.
     */
    final void setIcon(int n2, Image image, DataSource dataSource, boolean bl2) {
        this.icon = image;
        this.item = dataSource;
        if (this.icon == null) {
            this.width = 15;
            this.height = 15;
        } else {
            this.width = (short)this.icon.getWidth();
            this.height = (short)this.icon.getHeight();
        }
        this.state = bl2 || this.item == null ? (byte)0 : (byte)1;
    }

    /**
     * n2,n3 shift map coordinates to the screen, and n4,n5 are the visible width and height. The
     * box is skipped only when it lies a full marker size past the far edge, or wholly before
     * zero.
     */
    final void paint(Graphics graphics, int n2, int n3, int n4, int n5) {
        int n7 = this.posX - (this.width >> 1);
        int n8 = n7 + n2;
        int n6 = this.posY - (this.height >> 1);
        int n10 = n6 + n3;
        if (n8 >= n4 + this.width || n8 + this.width <= 0) return;
        if (n10 >= n5 + this.height || n10 + this.height <= 0) return;
        if (this.icon == null) {
            if (this.kind == 0) {
                // no icon: draw a cross
                graphics.setColor(4474026);
                int n11 = n8 + 1;
                int n12 = n10 - 1;
                int n13 = n11 + this.width;
                int n14 = n12 + this.height;
                graphics.drawLine(n11, n12, n13, n14);
                graphics.drawLine(n11 + 1, n12, n13 + 1, n14);
                graphics.drawLine(n11 - 1, n12, n13 - 1, n14);
                graphics.drawLine(n11, n14, n13, n12);
                graphics.drawLine(n11 + 1, n14, n13 + 1, n12);
                graphics.drawLine(n11 - 1, n14, n13 - 1, n12);
            } else {
                // Colours are 0xRRGGBB: both low kind bits give 0xFA0000, bit 2 alone gives
                // 0xFA00, otherwise 0xFA.
                int n15 = (this.kind & 3) == 3 ? 16384000 : ((this.kind & 2) == 2 ? 64000 : 250);
                graphics.setColor(n15);
                graphics.fillRect(n8, n10, this.width, this.height);
            }
        } else {
            switch (this.kind) {
                case 2: 
                case 4: {
                    // Kinds 2 and 4 shift the icon right and up by half its size less 2. A
                    // 20-pixel icon moves 8 right and 8 up.
                    n8 += (this.width >> 1) - 2;
                    n10 -= (this.height >> 1) - 2;
                }
            }
            graphics.drawImage(this.icon, n8, n10, 0);
        }
        if (this.kind != 3 || this.state != 2) return;
        graphics.setColor(0);
        int n16 = this.posX + n2;
        int n17 = this.posY + n3;
        AppSettings.font.drawChar('?', graphics, n16, n17, 33);
    }

    /**
     * Uses the same overlap test as paint. On a hit, the model cursor snaps to the marker centre
     * and a fresh kind-11 item takes the cursor position the model reports.
     */
    final DataSource pick(int n2, int n3) {
        int n4 = this.posX - (this.width >> 1);
        int n5 = this.posY - (this.height >> 1);
        boolean bl2 = n4 < n2 + this.width && n4 + this.width > 0 && n5 < n3 + this.height && n5 + this.height > 0;
        if (!bl2) return this.item;
        this.owner.model.setCursor(this.posX, this.posY);
        this.item = new LocationItem((byte)11);
        this.item.lat = this.owner.model.cursorX;
        this.item.lon = this.owner.model.cursorY;
        return this.item;
    }

    /**
     * Clears the item so the next pick or setPoint rebuilds it, and state 2 is kept.
     */
    final void moveTo(int n2, int n3, boolean bl2) {
        this.item = null;
        this.posX = (short)n2;
        this.posY = (short)n3;
        if (this.state == 0) {
            this.state = 1;
        }
        this.item = null;
    }

    /**
     * Matches an inclusive square of half-side n4. With centre (100,50) and n4 = 5, x from 95 to
     * 105 and y from 45 to 55 match.
     */
    final boolean isNear(int n2, int n3, int n4) {
        if (this.state == 0) {
            return false;
        }
        int n5 = this.posX - n4;
        int n6 = this.posX + n4;
        int n7 = this.posY - n4;
        int n8 = this.posY + n4;
        if (n2 < n5 || n2 > n6) return false;
        if (n3 < n7) return false;
        if (n3 > n8) return false;
        return true;
    }

    public final void setPoint(int n2, int n3) {
        this.item = new LocationItem((byte)11);
        this.item.lat = n2;
        this.item.lon = n3;
    }
}
