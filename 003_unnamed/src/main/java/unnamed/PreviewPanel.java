/*
 * Shows a block of text that may hold emoticons and interactive runs. It splits the text into
 * lines of TextRun through Easing.splitLines and draws only the lines in view. layout parses the
 * text for the current width and picks firstLine, lastLine and baseY from the content height and
 * the vertical alignment; paint draws that range, and getSelectedText reads from it. Parsing
 * numbers interactive runs into focus groups, and handleKey, focusFirst and focusLast move
 * focusedIndex among them. setText, paint and getSelectedText synchronize on a private lock, so
 * paint never runs while setText swaps the text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PreviewPanel extends TextComponent implements ScreenControl {

    /**
     * Set from the font by setFont and recomputed on every parse.
     */
    private int lineHeight;
    private int contentHeight;
    /**
     * One array of runs per line. setText sets it to null, and it stays null until the next layout
     * parses non-empty text.
     */
    private TextRun[][] lines;
    private Object lock = new Object();
    private int lineCount;
    private boolean wrap = true;
    private int baseY;
    /**
     * The scroll offset kept between layouts; it is reset to 0 when the content fits or wrapping
     * is off.
     */
    private int lastDisplacement;
    /**
     * True when the parsed lines are taller than the content box.
     */
    private boolean isHighText;
    private int styleId;
    /**
     * Either flag makes parseText mark interactive runs, but only focusable enables key navigation
     * and focus drawing.
     */
    public boolean editable = false, focusable = false;
    /**
     * focusCount is the number of groups from the last parse, and focusedIndex -1 means no group
     * is focused.
     */
    private int focusCount = 0, focusedIndex = -1;

    public PreviewPanel(int styleId) {
        super();
        this.styleId = styleId;
    }


    public void setText(String newText) {
        synchronized (lock) {
            super.setText(newText);
            // Dropping the lines makes paint draw nothing until layout parses the new text.
            lines = null;
        }
    }

    public void setFont(Font newFont) {
        super.setFont(newFont);
        // This value holds only until the next parse, which sets lineHeight again.
        lineHeight = newFont.getHeight();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public String getSelectedText() {
        // Rejects -1 and any index left over from a parse that produced fewer groups.
        if (focusedIndex < 0 || focusedIndex > focusCount - 1) return null;
        synchronized (lock) {
            if (text != null && lines != null) {
                int start = 0, end = 0;
                // type of the first run of the selection, 0 while nothing is selected
                int selectedType = 0;
                // Scans only the visible lines, so a group scrolled out of view gives null.
                // Non-interactive runs inside the selection do not end it; the first interactive
                // run of another group after the selection starts does. For example, group 1
                // spanning runs [10,15) and [15,22) across a line break returns text.substring(10,
                // 22).
                for (int k = firstLine; k <= lastLine; k++) {
                    for (int m = 0; m < lines[k].length; m++)
                        if (TextRun.isInteractive(lines[k][m].type))
                            if (lines[k][m].group == focusedIndex) {
                                if (selectedType == 0) {
                                    start = lines[k][m].start;
                                    end = lines[k][m].end;
                                    selectedType = lines[k][m].type;
                                } else
                                    end = lines[k][m].end;
                            } else
                                if (selectedType != 0) return text.substring(start, end);
                }
                return selectedType != 0 ? text.substring(start, end) : null;
            }
            return null;
        }
    }


    /**
     * Must run before paint, because paint draws nothing while lines is null and reads firstLine,
     * lastLine and baseY from here.
     */
    public void layout() {

        pw = w - marginLeft - marginRight;

        // The height follows the content, so every line is visible. For example, 3 lines of 16
        // give pheight 48, and h adds the margins.
        if (autoHeight) {
            parseText(text, editable || focusable);
            contentHeight = pheight = lineCount * lineHeight;
            h = pheight + marginTop + marginBottom;
            firstLine = 0;
            lastLine = lineCount - 1;
            baseY = 0;
        } else {
            pheight = h - marginTop - marginBottom;
            // With no text or no width, nothing is parsed, and firstLine, lastLine and baseY keep
            // their old values.
            if (text != null && pw > 0) {
                parseText(text, editable || focusable);

                int previousDisplacement = lastDisplacement;
                contentHeight = lineCount * lineHeight;
                isHighText = contentHeight > pheight;

                int displacement = 0;

                // Without wrapping, displacement stays 0, so the text starts at the top whatever
                // valign says.
                if (wrap) {
                    if (!isHighText) {
                        displacement = lastDisplacement = 0;
                        // valign 1 centers and 2 aligns to the bottom. Content shorter than the
                        // box gives a negative displacement. For example, content 32 in a box of
                        // 100, centered, gives -34, and baseY becomes 34, pushing the text down.
                        switch (valign) {
                        case 1: displacement = (contentHeight - pheight) / 2; break;
                        case 2: displacement = (contentHeight - pheight);     break;
                        }
                    } else {
                        displacement = lastDisplacement = Easing.clamp(0, 0, contentHeight - pheight);
                    }
                } else {
                    lastDisplacement = 0;
                }

                // For example, pheight 100, displacement 0, lineHeight 16 and 10 lines give
                // firstLine 0 and lastLine lineAtOffset(99) = 6.
                firstLine = lineAtOffset(displacement);
                lastLine = lineAtOffset(displacement + pheight - 1);

                // This is the offset of firstLine from the top of the box. For example, lineHeight
                // 16 and displacement 40 give firstLine 2 and baseY 32 - 40 = -8, so the first
                // line is partly clipped.
                baseY = firstLine * lineHeight - displacement;

                if (lastDisplacement != previousDisplacement) {
                }
            }
        }
    }

    public int getLineHeight() {
        return lineHeight;
    }


    /**
     * Draws only lines firstLine to lastLine, starting baseY below the content top, clipped to the
     * content box, and restores the clip afterwards.
     */
    public void paint(Graphics g) {
        synchronized (lock) {
            if (text != null && lines != null && pw > 0) {
                int elementX = x + marginLeft;
                int elementY = y + marginTop;
                saveClip(g);
                g.clipRect(elementX, elementY, pw, pheight);
                // The window starts one line above visibleTop, so a line that is partly above the
                // visible area still gets drawn.
                int windowTop = visibleTop - lineHeight;
                int windowBottom = visibleTop + visibleHeight;
                g.setColor(color);
                g.setFont(font);
                int currentElementY = elementY + baseY;
                int currentElementX = elementX;
                for (int k = firstLine; k <= lastLine; k++) {

                    // halign 1 centers and 2 right-aligns. With pw 100 and a line width of 60, the
                    // line moves 20 or 40 to the right.
                    if (halign == 1 || halign == 2) {
                        int lineWidth = 0;
                        for (int m = 0; m < lines[k].length; m++) lineWidth += lines[k][m].width;
                        if (halign == 1) {
                            currentElementX += (pw - lineWidth) / 2;
                        } else if (halign == 2) {
                            currentElementX += pw - lineWidth;
                        }
                    }

                    for (int m = 0; m < lines[k].length; m++) {
                        TextRun run = lines[k][m];
                        // A run outside the window is skipped, but x still advances by its width,
                        // so later runs keep their positions.
                        if (currentElementY >= windowTop && currentElementY <= windowBottom) {
                            try {
                                int runY = currentElementY + Constants.fontOffset;
                                int runStartX = currentElementX;
                                switch (run.type) {
                                case 1:
                                    g.setColor(color);
                                    g.drawSubstring(
                                        text,
                                        run.start, run.end - run.start,
                                        runStartX, runY,
                                        Graphics.TOP | Graphics.LEFT
                                    );
                                    break;
                                case 2:
                                    // emoticon, drawn as text when no image is found
                                    Image image = Emoticons.getInstance(styleId).findEmoticonImage(text, run.start, run.end);
                                    if (image != null) {
                                        // Centers the image on the font height. For example, font
                                        // 16 and image 12 give (16 - 12 + 1) / 2 = 2; an image
                                        // taller than the font gives 0.
                                        int imageY = runY + (Math.max(g.getFont().getHeight(), image.getHeight()) - image.getHeight() + 1) / 2;
                                        g.drawImage(image, runStartX, imageY, Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        g.setColor(color);
                                        g.drawSubstring(
                                            text,
                                            run.start, run.end - run.start,
                                            runStartX, runY,
                                            Graphics.TOP | Graphics.LEFT
                                        );
                                    }
                                    break;
                                case 3:
                                    // These runs get a blue underline only when they belong to the
                                    // focused group; otherwise they draw in the normal color.
                                    if (focusable && focused && run.group == focusedIndex) {
                                        g.setColor(0, 0, 255);
                                        int underlineY = runY + g.getFont().getBaselinePosition() + 1;
                                        g.drawLine(runStartX, underlineY, runStartX
                                                + run.width, underlineY);
                                    } else {
                                        g.setColor(color);
                                    }
                                    g.drawSubstring(
                                        text,
                                        run.start, run.end - run.start,
                                        runStartX, runY,
                                        Graphics.TOP | Graphics.LEFT
                                    );
                                    break;
                                case 4:
                                    // When the panel is focusable, the focused group gets a cyan
                                    // fill, and the other groups get a blue underline; both draw
                                    // their text in blue.
                                    if (focusable) {
                                        if (focused && run.group == focusedIndex) {
                                            g.setColor(0, 255, 255);
                                            g.fillRect(runStartX, runY, run.width,
                                                    run.height);
                                            g.setColor(0, 0, 255);
                                        } else {
                                            g.setColor(0, 0, 255);
                                            int underlineY = runY + g.getFont().getBaselinePosition() + 1;
                                            g.drawLine(runStartX, underlineY, runStartX
                                                    + run.width, underlineY);
                                        }
                                    } else {
                                        g.setColor(color);
                                    }
                                    g.drawSubstring(
                                        text,
                                        run.start, run.end - run.start,
                                        runStartX, runY,
                                        Graphics.TOP | Graphics.LEFT
                                    );
                                    break;
                                }
                            } catch (Exception e) {
                                // A failure is logged for that run, and drawing goes on with the
                                // next one.
                                Log.error("drawElement", e, "probably because the text changed and we're trying to draw the previous text...");
                            }
                        }
                        currentElementX += run.width;

                    }
                    currentElementY += lineHeight;
                    // Each line starts again at the left edge before its own alignment shift.
                    currentElementX = elementX;
                }
                restoreClip(g);
            }
        }
    }

    /**
     * Maps a pixel offset to a line index, clamped to the range 0 to lineCount - 1. With
     * lineHeight 16 and 5 lines, 40 gives 2, 100 gives 4 and -34 gives 0. With no lines, a
     * non-negative offset gives -1, so loops from 0 to lastLine do not run.
     */
    private int lineAtOffset(int offset) {
        if (offset <= 0)           return 0;
        if (offset >= lineCount * lineHeight) return lineCount - 1;
        return offset / lineHeight;
    }


    private int firstLine, lastLine;
    private int drawOffset = 0;

    private void parseText(String s, boolean markInputs) {
        // An empty string has no lines and no focus groups.
        if ("".equals(s)) {
            lineCount = focusCount = 0;
            return;
        }
        // If splitLines returns null, lineCount, focusCount and lineHeight keep their previous
        // values.
        lines = Easing.splitLines(styleId, s, font, pw, markInputs);
        if (lines != null) {

            // number the groups of adjacent interactive runs of the same type
            int cnt = -1, cur = 0;
            for (int k = 0; k < lines.length; k++)
                for (int m = 0; m < lines[k].length; m++) {
                    TextRun elt = lines[k][m];
                    if (TextRun.isInteractive(elt.type)) {
                        if (cur != elt.type) {
                            cnt++;
                        }
                        cur = elt.type;
                        elt.group = cnt;
                    } else {
                        cur = elt.type;
                    }
                }
            focusCount = cnt + 1;

            if (markInputs) {
                // When interactive runs are marked, the line height grows to the tallest run that
                // Easing.maxRunHeight reports.
                lineHeight = Math.max(font.getHeight(), Easing.maxRunHeight(lines));
            } else {
                lineHeight = font.getHeight();
            }
            lineCount = lines.length;

        }
    }


    /**
     * Key 4 moves to the next group and key 5 to the previous one. Each returns true only when
     * focus actually moved, so at the ends it returns false. From -1, key 4 gives group 0, while
     * key 5 does nothing.
     */
    public boolean handleKey(int keyCode) {
        if (!focusable || focusCount <= 0) return false;
        switch (keyCode) {
        case 4:
            // focus the next interactive group
            if (focusedIndex < focusCount - 1) return ++focusedIndex >= 0;
            break;
        case 5:
            // focus the previous interactive group
            if (focusedIndex > 0) return --focusedIndex >= 0;
            break;
        }
        return false;
    }

    public boolean handleKeyReleased(int keyCode) {
        // Key releases are never consumed.
        return false;
    }


    public boolean isFocusable() {
        // Returns false whatever the focusable field holds.
        return false;
    }

    /**
     * Focuses the last group whenever any group exists.
     */
    public boolean focusLast() {
        if (focusCount > 0) {
            focusedIndex = focusCount - 1;
            return true;
        }
        return false;
    }

    public boolean focusFirst() {
        // Focuses the first group whenever any group exists.
        if (focusCount > 0) {
            focusedIndex = 0;
            return true;
        }
        return false;
    }

    public void onHide() {
        // Clearing focus makes getSelectedText return null until a key or focusFirst/focusLast
        // selects a group.
        focusedIndex = -1;
    }

    public void onShow() {
        // Clears the focus in the same way onHide does, so every showing starts with no group
        // selected.
        focusedIndex = -1;
    }

}
