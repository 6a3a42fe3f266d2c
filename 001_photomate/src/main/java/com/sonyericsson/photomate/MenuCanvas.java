/*
 * Draws a centred list of menu options from UiStrings entry 37 on a full-screen black canvas and
 * moves a highlighted selection with the keys. The constructor shows the canvas at once; key
 * presses change selectedIndex and then repaint redraws the highlight on that row. Choosing an
 * option passes its index to the midlet's selectLanguage, and the exit keys call shutdown. Every
 * paint also calls markCancelled with true.
 */
package com.sonyericsson.photomate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Class that represents the menu screen.
 */
public final class MenuCanvas extends Canvas {

    /**
     * Row of UiStrings entry 37 that is highlighted; the wrapping in keyPressed keeps it between 0
     * and the option count minus one.
     */
    private int selectedIndex;

    private final PhotoMate midlet;

    /**
     * Constructor.
     * 
     * @param parent the Midlet object.
     */
    MenuCanvas(final PhotoMate parent) {
        this.midlet = parent;
        this.selectedIndex = 0;

        setFullScreenMode(true);
        // The canvas makes itself the current displayable, so creating it is enough to show the
        // menu.
        PhotoMate.getDisplay(parent).setCurrent(this);
        repaint();
    }

    /*
     * (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    protected void paint(final Graphics g) {
        PhotoMate.markCancelled(midlet, true);

        // Menu option strings
        String[] s = UiStrings.strings[37];
        Font f = g.getFont();

        // Widget graphics
        int rectX;
        int rectY;
        int rectWidth;
        int rectHeight;
        int borderFill = 0x1B1D35;
        int selectFill = 0x227FB4;
        int padding = 5;

        // Calculate size of widget
        // Index of the widest option
        int widestIndex = -1;
        String max = "";
        int textHeight = f.getHeight(); 

        // find the widest option string
        for (int i = 0; i < s.length; i++) {
            // Strict less-than keeps the first of equally wide options.
            if (f.stringWidth(max) < f.stringWidth(s[i])) {
                max = s[i];
                widestIndex = i;
            }
        }

        // Width is the widest text plus 3 pixels on each side, e.g. 60 px text gives 66; height is
        // one font height plus 3 per option, e.g. a 15 px font and 3 options give 54.
        rectWidth = f.stringWidth(s[widestIndex]) + ((padding - 2) * 2);
        rectHeight = (f.getHeight() + (padding - 2)) * s.length;
        // Centres the box using the clip size, which covers the whole canvas at this point.
        rectX = g.getClipWidth() / 2 - (rectWidth / 2);
        rectY = g.getClipHeight() / 2 - (rectHeight / 2);

        // Clear background
        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

        // Draw widget
        g.setColor(borderFill);
        // The dark border reaches padding pixels beyond the text box on every side.
        g.fillRect(rectX - padding, rectY - padding, rectWidth + (padding * 2), rectHeight
                + (padding * 2));

        int x = rectX + (padding - 2);
        int y = rectY + (padding - 2);

        // Draw string options
        for (int i = 0; i < UiStrings.strings[0].length; i++) {
            String option = UiStrings.strings[37][i];
            int textX = x;
            int vPadding = padding - 2;
            // Rows are textHeight plus 3 apart, e.g. a 15 px font puts rows at y, y+18 and y+36.
            int textY = y + (i * (textHeight + vPadding));

            if (i == selectedIndex) {
                g.setColor(selectFill);
                // The highlight spans the full border width and one font height, starting at the
                // row's top.
                g.fillRect(rectX - padding, textY, rectWidth + (padding * 2), textHeight);

                // Resets the clip to the whole canvas before the text and soft-key labels are
                // drawn.
                g.setClip(0, 0, getWidth(), getHeight());
            }

            g.setColor(0xFFFFFF);
            g.drawString(option, textX, textY, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0xFFFFFF);
        // With semcParadigm, Select and Exit sit in the left and right corners; otherwise Exit
        // stays right and Select is centred in bold. Label heights come from the font read at the
        // start, not from the small fonts.
        if (midlet.semcParadigm) {
            g.drawString("Select", 2, getHeight() - f.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("Exit", getWidth() - 2, getHeight() - f.getHeight(), Graphics.TOP
                    | Graphics.RIGHT);
        } else {
            g.setFont(Fonts.fontSmall);
            g.drawString("Exit", getWidth() - 2, getHeight() - f.getHeight(), Graphics.TOP
                    | Graphics.RIGHT);

            g.setFont(Fonts.fontBoldSmall);
            g.drawString("Select", getWidth() / 2, getHeight() - f.getHeight(), Graphics.TOP
                    | Graphics.HCENTER);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#keyReleased(int)
     */
    protected void keyReleased(final int keyCode) {
        int logicalKey;

        logicalKey = KeyBindings.findIdForKey(keyCode);
        // Logical IDs come from KeyBindings; ID 2 exits on release, while the other keys act on
        // press.
        if (logicalKey == 2) {
            midlet.shutdown();
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected void keyPressed(final int keyCode) {
        int logicalKey;

        logicalKey = KeyBindings.findIdForKey(keyCode);
        switch (logicalKey) {
            // up
            case 10:
                // Moving up from the first option wraps to the last.
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    selectedIndex = UiStrings.strings[37].length - 1;
                }
                break;

            // down
            case 11:
                // Moving down from the last option wraps to the first.
                if (selectedIndex < UiStrings.strings[37].length - 1) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }
                break;

            case 1:
            case 21:
                // The highlighted row index is passed on as the language choice.
                midlet.selectLanguage(selectedIndex);
                System.gc();
                break;

            case 3:
            case 22:
                midlet.shutdown();
                break;
            default:
                break;
        }

        // Repaints after every key, recognised or not, so the highlight follows selectedIndex.
        repaint();
    }

    /*
     * (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#keyRepeated(int)
     */
    protected void keyRepeated(final int keyCode) {
        // Holding a key repeats the press, so up and down keep scrolling.
        keyPressed(keyCode);
    }
}
