/*
 * Shows one block of wrapped text from the controlling DetailScreen's detail object. initContent
 * sets the font, soft key and header, updateContent picks altText for event code 208 and mainText
 * otherwise, and paintScreen wraps that text to the space left by the margins and paints it above
 * the remaining content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DescriptionItem extends BaseScreen {

    private String text;
    private TextBlock wrappedText;
    private FontSet font;
    private DetailScreen screen;

    public DescriptionItem(int eventCode, BaseScreen3 controller) {
        super(eventCode, null);

        // The controller is cast at construction, so any controller that is not a DetailScreen
        // throws ClassCastException here.
        screen = (DetailScreen) controller;
    }

    public final void initContent() {
        super.initContent();

        wrappedText = new TextBlock();
        text = "";
        font = AppSettings.font5;

        addSoftKey(4 + 2);
        setHeader(Strings.get(257), -1);
    }

    public final void updateContent() {
        super.updateContent();

        // clean up
        resetContent();

        if (eventCode == 208) {
            text = screen.detail.altText;
        } else {
            text = screen.detail.mainText;
        }
    }

    protected final void paintScreen(Graphics g) {
        int contentTop = 6;
        if (beginPaint(g)) {
            // layout the visible text
            int height = this.height - 18 - 12 - 2;

            // paint text
            g.setColor(foregroundColor);
            wrappedText = DisplayHelper.wrapText(text, font, 300, height);
            contentTop = paintTextBlock(wrappedText, font, 6, 6, font.lineHeight);
        }

        // When beginPaint returns false, contentTop keeps its start value of 6, so the remaining
        // content starts one line below that.
        paintContent(g, contentTop + font.lineHeight);
    }
}
