/*
 * Small popup list of two menu items that the host canvas draws and feeds keys to. init sizes the
 * box from the host's line height. setItem widens it to fit each label and wraps the text. placeAt
 * positions the box between minY and maxY beside an anchor x and marks that area for repaint.
 * paint draws the box with the selected row highlighted, onKey moves the selection, and
 * getSelected reads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListMenu {

    private GameCanvas host;
    private MenuItem[] items;
    private int width;
    private int height;
    /**
     * minY and maxY are set from outside; placeAt keeps the box strictly between them.
     */
    int minY;
    int maxY;
    private int top;
    private int actionY;
    private int left;
    private int right;
    private int selectedIndex;
    private int itemHeight;

    public ListMenu(GameCanvas gameScreen) {
        host = gameScreen;
        selectedIndex = 0;
    }

    public final void init(int numItems) {
        // There are two slots, and paint reads every one, so both must be filled through setItem
        // before the first paint.
        items = new MenuItem[2];
        itemHeight = host.view.lineHeight;
        // Two rows plus 12 pixels of padding; a line height of 16 gives a height of 44.
        height = (itemHeight << 1) + 12;
        // Reset here so that setItem recomputes the width from this round's labels.
        width = 0;
    }

    public final void setItem(MenuItem item, int index) {
        if (index >= 0 && index < items.length) {
            items[index] = item;

            // Label width plus 30 pixels of margins; the width only grows, so the widest label
            // sets it.
            int textWidth = 2 + 20 + 8 + host.view.measureText(item.label);
            if (textWidth > width) {
                width = textWidth;
            }

            // The wrap width leaves 15 pixels on each side; a width of 130 gives 100.
            int availableWidth = width - 2 * 15;

            // Text that was already wrapped is kept, so a later, wider item leaves earlier items'
            // text as it was.
            if (item.text == null) {
                item.text = DisplayHelper.formatText(item.label, host.view, availableWidth);
            }
        }
    }

    final void placeAt(int x, int y, boolean alignLeft) {
        // Centres the box vertically on y; actionY is the bottom edge.
        top = y - (height >> 1);
        actionY = top + height - 1;

        // The top clamp wins: with minY 20, height 44 and y 30, top would be 8, so it becomes 21
        // and actionY becomes 64. The bottom clamp runs only when the top clamp did not.
        if (top <= minY) {
            top = minY + 1;
            actionY = top + height - 1;
        } else if (actionY >= maxY) {
            actionY = maxY - 1;
            top = actionY - height + 1;
        }

        // x is the left edge when aligning left, otherwise it is the right edge.
        if (alignLeft) {
            left = x;
            right = left + width;
        } else {
            right = x;
            left = right - width;
        }

        // Every placement starts with the first item selected.
        selectedIndex = 0;
        host.setArea(left, top, width, height);
    }

    final void paint(Graphics g) {
        g.setColor(0xffffff);
        // The fill starts one pixel in, and the outer frame is drawn last over its edge.
        g.fillRect(left + 1, top + 1, width - 1, height - 1);

        int itemLeft = left + 4;
        int itemRight = right - 4;
        // Rows start 6 pixels below the top, which is half of the 12 pixels of padding.
        int y = top + 6;
        int center = (left + right) >> 1;

        for (int i = 0; i < items.length; i++) {
            if (i == selectedIndex) {
                int itemBottom = y + itemHeight;
                g.setColor(0x88bb09);
                g.fillRect(itemLeft + 1, y + 1, itemRight - itemLeft - 1, itemHeight - 1);
                g.setColor(0xffffff);
                host.view.drawText(items[i].text, g, center, y, 17);
                DisplayHelper.drawFrame(g, itemLeft, y, itemRight, itemBottom, 0x1, 0x1);
            } else {
                g.setColor(0x666666);
                host.view.drawText(items[i].text, g, center, y, 17);
            }
            y += itemHeight;
        }

        DisplayHelper.drawFrame(g, left, top, right, actionY, 0x0, 0);
    }

    final MenuItem onKey(int keyCode) {
        int newIndex = selectedIndex;

        switch (keyCode) {
            // Key 196608 moves to the next index and 65536 to the previous one; both stop at the
            // ends.
            case 196608:
                if (newIndex < items.length - 1) newIndex++;
                break;
            case 65536:
                if (newIndex > 0) newIndex--;
                break;
        }

        // A repaint is requested only when the selection actually changed.
        if (newIndex != selectedIndex) {
            selectedIndex = newIndex;
            host.setArea(left, top, right - left + 1, actionY - top + 1);
        }

        // Navigation never picks an item; getSelected does that.
        return null;
    }

    final MenuItem getSelected(int keyCode) {
        MenuItem result = null;

        switch (keyCode) {
            // Only key code 327680 returns the selected item; any other code returns null.
            case 327680:
                if (selectedIndex >= 0 && selectedIndex < items.length) {
                    result = items[selectedIndex];
                }
                break;
        }

        return result;
    }
}
