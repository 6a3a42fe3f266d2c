/*
 * Keeps one marker's centre on the map, its box size, its icon and its attached item. setIcon sets
 * the box size and the starting state, and moveTo places the marker and lifts state 0 to 1. paint
 * draws the marker relative to a view offset, and isNear tests a point against it, ignoring
 * markers in state 0. pick and setPoint replace the item with a new LocationItem built from a map
 * point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapMarker {
    /**
     * With no icon, kind 0 draws a cross and any other kind fills the box with a colour taken from
     * its low two bits. With an icon, kinds 2 and 4 shift the icon, and kind 3 in state 2 adds a
     * '?'.
     */
    public byte kind;
    /**
     * State 0 makes isNear return false. setIcon and moveTo can set 1, and only state 2 shows the
     * '?'.
     */
    public byte state;
    /**
     * posX and posY are the marker centre in map coordinates, and the box of width by height is
     * laid around it.
     */
    short posX;
    short posY;
    short width;
    short height;
    Image icon;
    DataSource item;
    private final MapScreen owner;

    MapMarker(MapScreen mapScreen, int kind) {
        this.owner = mapScreen;
        this.kind = (byte)kind;
        this.state = 0;
    }

    /**
     * Without an icon the box is 15 by 15. The marker starts at state 1 only when it has an item
     * and hidden is false.
     */
    final void setIcon(int unused, Image image, DataSource dataSource, boolean hidden) {
        this.icon = image;
        this.item = dataSource;
        if (this.icon == null) {
            this.width = 15;
            this.height = 15;
        } else {
            this.width = (short)this.icon.getWidth();
            this.height = (short)this.icon.getHeight();
        }
        this.state = hidden || this.item == null ? (byte)0 : (byte)1;
    }

    /**
     * offsetX,offsetY shift map coordinates to the screen, and viewWidth,viewHeight are the
     * visible width and height. The box is skipped only when it lies a full marker size past the
     * far edge, or wholly before zero.
     */
    final void paint(Graphics graphics, int offsetX, int offsetY, int viewWidth, int viewHeight) {
        // The box corner is the centre minus half the size. For posX 100 and width 15, 15 >> 1 is
        // 7, so left is 93.
        int left = this.posX - (this.width >> 1);
        int x = left + offsetX;
        int top = this.posY - (this.height >> 1);
        int y = top + offsetY;
        // For viewWidth 240 and width 15, the box is skipped when x is 255 or more, or -15 or
        // less.
        if (x >= viewWidth + this.width || x + this.width <= 0) return;
        if (y >= viewHeight + this.height || y + this.height <= 0) return;
        if (this.icon == null) {
            if (this.kind == 0) {
                // no icon: draw a cross
                graphics.setColor(4474026);
                // Each diagonal is drawn three times, shifted one pixel left and right, so the
                // cross strokes are three pixels wide.
                int x1 = x + 1;
                int y1 = y - 1;
                int x2 = x1 + this.width;
                int y2 = y1 + this.height;
                graphics.drawLine(x1, y1, x2, y2);
                graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
                graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
                graphics.drawLine(x1, y2, x2, y1);
                graphics.drawLine(x1 + 1, y2, x2 + 1, y1);
                graphics.drawLine(x1 - 1, y2, x2 - 1, y1);
            } else {
                // Kind 3 or 7 takes the first colour, kind 2 or 6 the second, and kinds such as 1
                // or 4 the third.
                int colour = (this.kind & 3) == 3 ? 16384000 : ((this.kind & 2) == 2 ? 64000 : 250);
                graphics.setColor(colour);
                graphics.fillRect(x, y, this.width, this.height);
            }
        } else {
            switch (this.kind) {
                case 2: 
                case 4: {
                    // For an icon 20 wide, (20 >> 1) - 2 moves it 8 pixels right, and the height
                    // term moves it up by the same rule.
                    x += (this.width >> 1) - 2;
                    y -= (this.height >> 1) - 2;
                }
            }
            graphics.drawImage(this.icon, x, y, 0);
        }
        if (this.kind != 3 || this.state != 2) return;
        graphics.setColor(0);
        // The '?' goes at the marker centre, not at the box corner.
        int centreX = this.posX + offsetX;
        int centreY = this.posY + offsetY;
        AppSettings.font.drawChar('?', graphics, centreX, centreY, 33);
    }

    /**
     * The box is tested in map coordinates without any offset. When it misses, the current item
     * comes back unchanged. Otherwise the owner model's cursor moves to the centre, and a new
     * kind-11 item takes the cursor values as lat and lon.
     */
    final DataSource pick(int viewWidth, int viewHeight) {
        int left = this.posX - (this.width >> 1);
        int top = this.posY - (this.height >> 1);
        boolean hit = left < viewWidth + this.width && left + this.width > 0 && top < viewHeight + this.height && top + this.height > 0;
        if (!hit) return this.item;
        this.owner.model.setCursor(this.posX, this.posY);
        this.item = new LocationItem((byte)11);
        this.item.lat = this.owner.model.cursorX;
        this.item.lon = this.owner.model.cursorY;
        return this.item;
    }

    final void moveTo(int x, int y, boolean unused) {
        // Clearing the item makes the next pick or setPoint build a fresh one. State 0 becomes 1,
        // and any other state is kept as it is.
        this.item = null;
        this.posX = (short)x;
        this.posY = (short)y;
        if (this.state == 0) {
            this.state = 1;
        }
        this.item = null;
    }

    /**
     * Matches an inclusive square reaching halfSide from the centre each way. With centre (100,50)
     * and halfSide = 5, x from 95 to 105 and y from 45 to 55 match.
     */
    final boolean isNear(int x, int y, int halfSide) {
        if (this.state == 0) {
            return false;
        }
        int minX = this.posX - halfSide;
        int maxX = this.posX + halfSide;
        int minY = this.posY - halfSide;
        int maxY = this.posY + halfSide;
        if (x < minX || x > maxX) return false;
        if (y < minY) return false;
        if (y > maxY) return false;
        return true;
    }

    /**
     * Replaces the item with a kind-11 item at the given lat and lon. The position and state stay
     * as they were.
     */
    public final void setPoint(int lat, int lon) {
        this.item = new LocationItem((byte)11);
        this.item.lat = lat;
        this.item.lon = lon;
    }
}
