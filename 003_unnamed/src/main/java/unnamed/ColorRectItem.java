package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The ColorRectItem class represents a basic text line on a screen, with an arbitrary background color.
 */
public final class ColorRectItem extends TextLine {
    /**
     * The background color.
     */
    public int color;

    /**
     * Constructs a new ColorRectItem with the given text.
     */
    public ColorRectItem(String text) {
        // Text wraps and is centred. With this constructor, color keeps the int default of 0.
        wrapText = true;
        setText(text);
        setCentered(true);
    }

    /**
     * Constructs a new ColorRectItem with the given text and default values filled in for other look-and-feel
     * properties from the given configuration.
     */
    public ColorRectItem(int style, String text) {
        this(text);
        setFont(Constants.titleFont);
        setMargin(1, 0);
        // Text uses configuration color 1, and the background uses configuration color 0.
        setTextColor(Constants.getColor(style, 1));
        setInsets(Constants.headerPaddingLeft, Constants.headerPaddingTop, Constants.headerPaddingRight, Constants.headerPaddingBottom);
        color = Constants.getColor(style, 0);
    }

    /**
     * Paints the ColorRectItem to the screen in the given rendering pass.
     */
    public final void paint(Graphics g, int pass) {
        g.setColor(color);
        // The background is filled across the full item width before the text is drawn over it.
        g.fillRect(itemX, itemY, itemWidth, getPreferredHeight());
        super.paint(g, pass);

        // While animating, the item asks for another draw 50 ms later.
        if (isAnimating()) ScreenManager.getInstance().queueDrawLater(50, this);
    }
}
