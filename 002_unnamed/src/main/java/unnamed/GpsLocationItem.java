/*
 * Models a form item built on ConfirmDialog that paints a box with an optional icon, aligned text
 * and a label drawn above it, and that also holds GPS status texts and images plus a bitmask of
 * location options. Configuration comes from markup: startTag applies default bounds and per-type
 * icons, then routes attributes through applyAttribute, while applyTag and applyStringAttribute
 * handle nested tags and text values and pass unknown names to the superclass; finishItem
 * completes the item and notifies its listener. setBounds and setWidthAndAlignment set the
 * spacing, itemWidth and left offset that getMinWidth and paintItem read. Child radio and select
 * items created in applyTag point back here as their group, and select keeps one selected radio
 * per group.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GpsLocationItem extends ConfirmDialog {

    /**
     * Decoded label text; null means paintLabel draws nothing and setLabel leaves rowHeight
     * unchanged.
     */
    private char[] label;
    private FontSet font;
    /**
     * Requested side space as last passed to setWidthAndAlignment; 0 means none was set, so
     * setTotalWidth does not recompute position.
     */
    private short width;
    /**
     * Alignment codes: -2 right, -1 centre, anything else left, as read by paintLabel and
     * setWidthAndAlignment.
     */
    private byte itemAlignment, labelAlignment;
    private int textColor;
    /**
     * Bits set or cleared by the type 19 attributes in applyAttribute: 1 address search, 4 current
     * location, 8 recent, 0x10 address book, 0x20 inbox, 0x40 contacts, 0x80 city search only.
     */
    public int locationFlags;
    /**
     * Cleared by resetState, so each setBounds call drops a fixed label setting.
     */
    private boolean labelFixed;
    public Image gpsFixImage, noGpsFixImage, lowAccuracyImage;
    public String gpsFixText, noGpsFixText, lowAccuracyText, whereToScreenTitle;

    /**
     * Restores default spacing before setBounds adds its adjustments, so repeated calls do not
     * accumulate; the byte cast keeps only the low 8 bits of s, and labelAlignment, itemWidth and
     * left are not reset.
     */
    private final void resetState(int s) {
        rowHeight = 0;
        padding = 1 + 3;
        inset = 3 + 3;
        textOffset = 3;
        iconGap = 6;
        fixedHeight = 0;
        height = (byte) (s > 0 ? s : 0);
        labelFixed = false;

        // reset alignment and width customisations
        itemAlignment = 0;
        width = 0;
    }

    public GpsLocationItem(BaseScreen2 p, int listenerIndex) {
        super(p, listenerIndex);

        type = 2;
        flags |= 1 << 2;

        backColor = 0xffffff;
        foreColor = 0x666666;
        textColor = 0x2b3b41;
        font = AppSettings.font5;
        selectedColor = 0x88bb09;
        focusColor = 0xffffff;
        borderColor = 0xff000000;
        shadowColor = 0xff000000;
        labelAlignment = 0;

        noGpsFixText = Strings.get(247);
        gpsFixText = Strings.get(482);
        lowAccuracyText = Strings.get(306);
        gpsFixImage = ImageLoader.load("/i/general/near_me.png");
        noGpsFixImage = ImageLoader.load("/i/general/gps_off.png");
        lowAccuracyImage = ImageLoader.load("/i/general/gps_off.png");
        whereToScreenTitle = Strings.get(230);

        // 125 is 0x7D, turning on every option bit except 2 and city search only.
        locationFlags = 125;

        // Runs last so the spacing defaults overwrite whatever the superclass constructor set.
        resetState(0);
    }

    /**
     * Shallow copy: label, images and strings are shared by reference with the copy; d must be a
     * GpsLocationItem or the cast throws.
     */
    public void copyTo(ConfirmDialog d) {
        GpsLocationItem rc = (GpsLocationItem) d;
        super.copyTo(rc);

        // copy label info
        rc.label = this.label;

        // copy width info
        rc.width = this.width;
        rc.itemAlignment = this.itemAlignment;
        rc.itemWidth = this.itemWidth;
        rc.left = this.left;
        rc.labelAlignment = this.labelAlignment;
        rc.textColor = this.textColor;

        rc.locationFlags = this.locationFlags;

        rc.font = this.font;

        rc.gpsFixText = this.gpsFixText;
        rc.noGpsFixText = this.noGpsFixText;
        rc.lowAccuracyText = this.lowAccuracyText;
        rc.gpsFixImage = this.gpsFixImage;
        rc.noGpsFixImage = this.noGpsFixImage;
        rc.lowAccuracyImage = this.lowAccuracyImage;
        rc.whereToScreenTitle = this.whereToScreenTitle;
    }

    /**
     * The copy gets the same parent but listener index -1, then every field copyTo handles.
     */
    public ConfirmDialog duplicate() {
        GpsLocationItem rc = new GpsLocationItem(parent, -1);
        copyTo(rc);
        return rc;
    }

    /**
     * Example from startTag on a type 3 item, setBounds(1, 2, 2, 0): inset 6 + 1 + 2 = 9,
     * textOffset 3 + 1 + 2 = 6, iconGap stays 6, height and fixedHeight become 1.
     */
    public final void setBounds(int iHeight, int iInset, int iText, int iIcon) {
        resetState(iHeight);

        // determine final dimensions
        if (type == 3) {
            textOffset++;
            inset++;
        }
        inset += iInset;
        textOffset += iText;
        iconGap += iIcon;

        // set internal positions etc.
        if (label != null) {
            FontSet ft = ((flags & 0x200) != 0) ? AppSettings.font4 : font;
            // With a label, row height is the label font's line height plus 2, unlike setLabel,
            // which uses the bare line height.
            rowHeight = (byte) (ft.lineHeight + 2);
        }

        if (iHeight <= 0) {
            fixedHeight = height = 0;
        } else {
            height = fixedHeight = (byte) iHeight;
        }

        // The text is laid out again before refreshLayout so the new spacing is applied to current
        // line widths.
        layout.relayout(null, false);

        refreshLayout(true);
    }

    /**
     * value is the space left beside the item, not its width: itemWidth becomes available width
     * minus value, enlarged to the minimum width if needed. Example: available 240, value 200,
     * minimum 100 gives space 40, so value drops to 140, itemWidth 100 and, for align -2, left
     * 140; align -1 gives left 70. If the minimum width fills the row, itemWidth and left are left
     * as they were.
     */
    public final void setWidthAndAlignment(int value, int align) {
        width = (short) value;
        itemAlignment = (byte) align;

        // set internal dimensions
        int availWidth = parent.getAvailableWidth(false);
        if (value > availWidth - 20) {
            value = availWidth - 20;
        }

        int q = getMinWidth();
        if (q >= availWidth) {
            // wrapping. do nothing
            return;
        }

        // not wrapping, calculate width.
        int space = availWidth - value;
        if (q > space) {
            value -= (q - space);
            space = q;
        }

        itemWidth = (short) space;
        // Outside legacy mode alignment 0 is treated as -2, pushing the item to the right side.
        if (!AppSettings.legacyMode) {
            if (align == 0) {
                align = -2;
            }
        }

        if (align == -2) {
            left = (short) value;
        } else if (align == -1) {
            left = (short) (value >> 1);
        }
    }

    /**
     * left is replaced, not adjusted: itemWidth 200 and w 160 give left 20; a w wider than
     * itemWidth gives a negative offset.
     */
    public final void setInnerWidth(int w, int s) {
        int diff = itemWidth - w;
        itemWidth = (short) w;

        // centre the item
        left = (short) (diff >> 1);
    }

    /**
     * Insets count four times, plus icon and gap and the laid-out line width: inset 6, a 16-pixel
     * icon, gap 6 and a 50-pixel line give 24 + 22 + 50 = 96.
     */
    public final int getMinWidth() {
        int total = inset << 2;
        if (icon != null) {
            total += icon.getWidth() + iconGap;
        }
        if (layout.lineCount > 0) {
            total += layout.lineWidth;
        }

        return total;
    }

    public final char[] getLabel() {
        return label;
    }

    /**
     * Flag 0x200 switches the label to font4 here, in setBounds and in paintLabel, so the row
     * height matches the painted font.
     */
    public final void setLabel(char[] s, int al) {
        label = DisplayHelper.decodeText(s);

        if (!AppSettings.legacyMode) {
            // swap left and right alignment
            if (al == 0) {
                al = -2;
            } else if (al == -2) {
                al = 0;
            }
        }
        labelAlignment = (byte) al;
        if (label != null) {
            FontSet f = ((flags & 0x200) != 0) ? AppSettings.font4 : font;
            rowHeight = (byte) f.lineHeight;
        }
    }

    /**
     * A fixed label keeps paintLabel from blending its colour.
     */
    public final void setLabelFixed(char[] s, int al, boolean fixed) {
        setLabel(s, al);
        labelFixed = fixed;
    }

    /**
     * In non-legacy mode a stored -2 is passed as 0, which setWidthAndAlignment turns back into
     * -2, so positioning stays right-aligned while the stored alignment becomes 0.
     */
    public final void setTotalWidth(int w, boolean layout) {
        itemWidth = (short) w;
        if (width != 0) {
            byte align = itemAlignment;
            if (!AppSettings.legacyMode) {
                if (align == -2) {
                    align = 0;
                }
            }

            setWidthAndAlignment(width, align);
        }

        refreshLayout(layout);
    }

    /**
     * Paints in the item's own coordinates offset by left: a filled background unless flag 0x100
     * is set, the icon, text between the insets, an optional focus frame, the outline and finally
     * the label, so the label is drawn over everything else.
     */
    protected void paintItem(Graphics g, int height, boolean focus) {
        int x = left, y = 0;

        if ((flags & 0x100) == 0) {
            // draw background
            g.setColor((focus && ((flags & 0x40) == 0)) ? selectedColor : backColor);
            g.fillRect(x + 1, 1, itemWidth - 2, height - 2);
        } else if (focus) {
            g.setColor(backColor);
            g.drawRect(x + 1, 1, itemWidth - 1, height - 1);
        }

        // shift the content of a highlighted item by one pixel
        if (focus && ((flags & 0x100) == 0) && ((flags & 0x40) == 0)) {
            x++;
            y++;
        }

        int textStart = x + inset, textEnd = x + itemWidth - inset - 1;

        // draw the icon (if any)
        Image img = icon;
        if (img != null) {
            if (img.getWidth() >= itemWidth) {
                // icon is at least as wide as the item, let the text use the full width
                textStart = 0;
                textEnd = itemWidth;
            }

            int iy = y;
            // Example: height 30 and a 16-pixel icon give (30 - 16 + 1) >> 1 = 7, minus 1, so the
            // icon starts 6 pixels down.
            if (img.getHeight() < height) {
                // calculate vertical position
                iy += (height - img.getHeight() + 1 >> 1) - 1;
            }

            // align icon
            if ((flags & 0x800) != 0) {
                g.drawImage(img, itemWidth / 2, centerY / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else if ((flags & 2) == 0) {
                g.drawImage(img, textStart, iy, 0);
                textStart += img.getWidth() + 3 + 3;
                if (contentAlignment == 0) {
                    textStart += iconSpacing;
                }
            } else {
                textEnd -= img.getWidth();
                g.drawImage(img, textEnd, iy, 0);
                textEnd -= 3 + 3;
                if (contentAlignment == -2) {
                    textEnd -= iconSpacing;
                }
            }
        }

        if ((focus && ((flags & 0x100) == 0) && ((flags & 0x40) == 0))) {
            g.setColor(focusColor);
        } else {
            g.setColor(foreColor);
        }

        // draw the text
        paintText(g, y, height, textStart, textEnd);

        if ((flags & 0x40) != 0) {
            parent.paintFocusFrame(g, 2, x + 1, y + 1, itemWidth - 2, height - 2);
        }

        // draw the outline (if any)
        if ((flags & 0x100) == 0) {
            // x and y are reset so the outline uses the unshifted position even when the content
            // was moved one pixel.
            x = left;
            y = 0;
            DisplayHelper.drawFrameColors(g, x, y, x + itemWidth - 1, y + height - 1, 2, focus ? 1 : 0, borderColor, shadowColor);
        }

        paintLabel(g);
    }

    /**
     * Draws only when tb.layout() returns true; lines are painted from the top until tb.paint
     * returns a negative value, each one ih pixels below the last.
     */
    protected final void paintText(Graphics g, int y, int height, int x, int re) {
        FontSet f = ((flags & 0x200) != 0) ? AppSettings.font4 : itemFont;
        TextBlock tb = layout;

        if (tb.layout()) {
            int ih = f.lineHeight;
            int ox = x;
            int xAnc = Graphics.TOP | Graphics.LEFT;
            if (isFlag(6)) {
                // centre vertically
                y += (height - ih * tb.lineCount) / 2;
            } else {
                y += textOffset;
            }

            // position horizontally
            switch (contentAlignment) {
                case -2:
                    ox = re;
                    xAnc = Graphics.TOP | Graphics.RIGHT;
                    break;

                case -1:
                    // Centre anchor halfway between the text bounds: x 10 and re 100 give 56.
                    ox = (x + re + 1 + 1) / 2;
                    xAnc = Graphics.TOP | Graphics.HCENTER;
                    break;
            }

            // draw the text line by line
            while (tb.paint(g, f, ox, y, xAnc) >= 0) {
                y += ih;
            }
        }
    }

    protected final void paintLabel(Graphics g) {
        if (label != null) {
            FontSet f = ((flags & 0x200) != 0) ? AppSettings.font4 : font;

            // items with flag 0x40 blend the label colour with the theme colour,
            // unless the label is fixed
            if ((flags & 0x40) != 0 && !labelFixed) {
                // Blending needs the parent to be an Action, otherwise the cast throws; the colour
                // mix uses a fixed weight of 126.
                g.setColor(DisplayHelper.blendColor(126, textColor, ((Action) parent).themeColor));
            } else {
                g.setColor(textColor);
            }

            int x;
            int anc;

            // horizontal positioning
            switch (labelAlignment) {
                case -2:
                    x = itemWidth - 2;
                    anc = Graphics.BASELINE | Graphics.RIGHT;
                    break;
                case -1:
                    x = itemWidth >> 1;
                    anc = Graphics.BASELINE | Graphics.HCENTER;
                    break;
                default:
                    x = 2;
                    anc = Graphics.BASELINE | Graphics.LEFT;
                    break;
            }
            // Positions are relative to the item, so left is added after choosing the anchor for
            // the label alignment.
            x += left;

            TextBlock tb = new TextBlock(label, 1);
            tb.layout();

            // wrap label text
            tb = DisplayHelper.wrapText(new String(label), f, 1, itemWidth - x - 1);

            // paint the text
            tb.paint(g, f, x, -2, anc);
        }
    }

    /**
     * Handles select options, radio items and toggle options by creating or recording children,
     * and label tags by changing this item's label; every tag other than label is also passed to
     * super.applyTag, including the ones handled above. Select and radio tags without an id create
     * nothing.
     */
    public final void applyTag(String tag, Hashtable atts) {
        Enumeration attrs = atts.keys();

        if (tag.equals("selectoption")) {
            if (atts.containsKey("id")) {
                ConfirmDialog par = new ConfirmDialog(parent, -1);

                // set up custom properties: the select's flags without its type
                par.flags = this.flags & ~(1 << 17);
                par.setFlag(18, true);
                par.setFlag(5, isFlag(5));

                par.backColor = this.backColor;
                par.foreColor = this.foreColor;
                par.itemFont = this.itemFont;
                par.contentAlignment = this.contentAlignment;

                // Hashtable key order is not defined, so each attribute is handled on its own
                // without depending on others.
                while (attrs.hasMoreElements()) {
                    String key = (String) attrs.nextElement();
                    String data = (String) atts.get(key);
                    if (key.equals("id")) {
                        par.name = data;
                    } else if (key.equals("isdisabled")) {
                        if (data.equalsIgnoreCase("true")) {
                            par.setFlag(10, true);
                        }
                    } else if (key.equals("isvisible")) {
                        if (data.equalsIgnoreCase("false")) {
                            par.setFlag(4, true);
                        }
                    }
                }

                par.group = this;
                addChild(par);
            }
        } else if (tag.equals("radioitem")) {
            if (atts.containsKey("id")) {
                GpsLocationItem rb = new GpsLocationItem(parent, -1);

                // set up custom properties: the radio button's flags without its type
                rb.flags = this.flags & ~(1 << 23);
                rb.setFlag(24, true);

                rb.backColor = this.backColor;
                rb.foreColor = this.foreColor;
                rb.itemFont = this.itemFont;
                rb.contentAlignment = this.contentAlignment;
                rb.width = this.width;
                rb.itemAlignment = this.itemAlignment;
                rb.itemWidth = this.itemWidth;
                rb.left = this.left;
                rb.height = this.height;
                rb.fixedHeight = this.fixedHeight;
                rb.label = null;
                rb.icons[0] = this.icons[0];
                rb.icons[1] = this.icons[1];

                while (attrs.hasMoreElements()) {
                    String key = (String) attrs.nextElement();
                    String data = (String) atts.get(key);
                    if (key.equals("id")) {
                        rb.name = data;
                    } else if (key.equals("isdisabled")) {
                        if (data.equalsIgnoreCase("true")) {
                            rb.setFlag(10, true);
                        }
                    } else if (key.equals("isvisible")) {
                        if (data.equalsIgnoreCase("false")) {
                            rb.setFlag(4, true);
                        }
                    }
                }

                rb.group = this;
                addChild(rb);
            }
        } else if (tag.equals("toggleoption") && type == 20) {
            // The index is advanced before the check, so only the first two counted options can
            // store an id; later ones are counted but ignored.
            optionIndex++;

            // set up option id's
            if (atts.containsKey("id") && (optionIndex == 0 || optionIndex == 1)) {
                optionIds[optionIndex] = (String) atts.get("id");
            }
        }

        // set up label if present
        if (tag.equals("label")) {
            while (attrs.hasMoreElements()) {
                String key = (String) attrs.nextElement();
                String data = (String) atts.get(key);

                if (key.equals("alignment")) {
                    byte align = 0;
                    if (data.equalsIgnoreCase("right")) {
                        align = -2;
                    } else if (data.equalsIgnoreCase("center")) {
                        align = -1;
                    }
                    // Outside legacy mode setLabel swaps 0 and -2, so "right" is stored as 0 and a
                    // value other than right or center as -2.
                    setLabel(label, align);
                } else if (key.equals("font")) {
                    // Font numbers 0 to 6 pick a shared font, other numbers leave the font as it
                    // was, and text that is not a number throws NumberFormatException.
                    switch (Byte.parseByte(data)) {
                        case 0:
                            font = AppSettings.font0;
                            break;
                        case 1:
                            font = AppSettings.font1;
                            break;
                        case 2:
                            font = AppSettings.font2;
                            break;
                        case 3:
                            font = AppSettings.font3;
                            break;
                        case 4:
                            font = AppSettings.font4;
                            break;
                        case 5:
                            font = AppSettings.font5;
                            break;
                        case 6:
                            font = AppSettings.font6;
                            break;
                    }
                } else if (key.equals("color")) {
                    // The colour is parsed as hex without a prefix, so "2b3b41" gives 0x2b3b41.
                    textColor = Integer.parseInt(data, 16);
                }
            }
        } else {
            super.applyTag(tag, atts);
        }
    }

    /**
     * Acts only on the closing "item" tag and then notifies the listener, so listener must be set
     * by then. A type 23 item takes text, name, colour, alignment, font and disabled state from
     * sourceItem, which must be a GpsLocationItem.
     */
    public final void finishItem(String tag) {
        if (tag.equals("item")) {
            if (type == 23) {
                // copy properties from the source item
                GpsLocationItem original = ((GpsLocationItem) sourceItem);

                labels[0] = labels[1] = original.labels[0];
                name = original.name;
                foreColor = original.foreColor;
                contentAlignment = original.contentAlignment;
                itemFont = original.itemFont;
                setFlag(10, original.isFlag(10));
            } else if (type == 3) {
                // A type 3 item keeps its final height as fixed height.
                fixedHeight = height;
            }

            listener.notifyChanged();
        }
    }

    /**
     * setBounds(1, 2, 2, 0) runs first so default spacing and a height of 1 are in place before
     * attributes change them; types 22 and 23 get default tick or radio icons, and type 22 starts
     * with checkedState true. Types 18 and 24 hand the whole tag to super.startTag; every other
     * type applies each attribute through applyAttribute and refreshes layout once at the end.
     */
    public void startTag(String tag, Hashtable attributes) {
        // set up item properties
        setBounds(1, 2, 2, 0);

        if (type == 22) {
            // default checkbox icons
            icons[0] = ImageLoader.load("/i/general/tick_box_full.png");
            icons[1] = ImageLoader.load("/i/general/tick_box_empty.png");
            checkedState = true;
        } else if (type == 23) {
            // default radio button icons
            icons[0] = ImageLoader.load("/i/general/radio_box_full.png");
            icons[1] = ImageLoader.load("/i/general/radio_box_empty.png");
        }

        if (type == 18 || type == 24) {
            super.startTag(tag, attributes);
        } else {
            // apply attributes
            Enumeration attrs = attributes.keys();
            while (attrs.hasMoreElements()) {
                String key = (String) attrs.nextElement();
                String data = (String) attributes.get(key);

                applyAttribute(tag, key, data);
            }

            refreshLayout(true);
        }
    }

    /**
     * width is a percentage of the current itemWidth turned into side space: itemWidth 200 and
     * width 75 give 200 - 150 = 50; values above 127 make parseByte throw. alignment re-positions
     * using the stored width.
     */
    public final void applyAttribute(String tag, String key, String data) {
        if (key.equals("width")) {
            byte newWidth = Byte.parseByte(data);
            setWidthAndAlignment(itemWidth - itemWidth * newWidth / 100, itemAlignment);
        } else if (key.equals("alignment")) {
            byte align = 0;
            if (data.equalsIgnoreCase("right")) {
                align = -2;
            } else if (data.equalsIgnoreCase("center")) {
                align = -1;
            }

            setWidthAndAlignment(width, align);
        } else if (key.equals("default")) {
            // The key matches before the type test, so "default" on any other type is dropped
            // without reaching the superclass.
            if (type == 17 || type == 23) {
                defaultName = data;
            }
        } else if (key.equals("iscurrentlocationrequired") && type == 19) {
            if (data.equalsIgnoreCase("true")) {
                locationFlags |= 4;
            } else {
                locationFlags &= ~4;
            }
        } else if (key.equals("isaddressbookrequired") && type == 19) {
            if (data.equalsIgnoreCase("true")) {
                locationFlags |= 0x10;
            } else {
                locationFlags &= ~0x10;
            }
        } else if (key.equals("isaddresssearchrequired") && type == 19) {
            if (data.equalsIgnoreCase("true")) {
                locationFlags |= 1;
            } else {
                locationFlags &= ~1;
            }
        } else if (key.equals("isinboxrequired") && type == 19) {
            if (data.equalsIgnoreCase("true")) {
                locationFlags |= 0x20;
            } else {
                locationFlags &= ~0x20;
            }
        } else if (key.equals("iscontactsrequired") && type == 19) {
            if (data.equalsIgnoreCase("true")) {
                locationFlags |= 0x40;
            } else {
                locationFlags &= ~0x40;
            }
        } else if (key.equals("isrecentrequired") && type == 19) {
            if (data.equalsIgnoreCase("true")) {
                locationFlags |= 8;
            } else {
                locationFlags &= ~8;
            }
        } else if (key.equals("iscitysearchonly") && type == 19) {
            if (data.equalsIgnoreCase("true")) {
                locationFlags |= 0x80;
            } else {
                locationFlags &= ~0x80;
            }
        } else if (key.equals("boxtype") && type == 22) {
            // Only "v" switches to check box graphics; any other box type keeps the tick icons set
            // in startTag.
            if (data.equalsIgnoreCase("v")) {
                // use check box graphics
                icons[0] = ImageLoader.load("/i/general/check_box_full.png");
                icons[1] = ImageLoader.load("/i/general/check_box_empty.png");
            }
        } else if (key.equals("ischecked") && type == 22) {
            // Both the current and the stored checked state are set from one comparison, so any
            // value but "true" unchecks.
            checkedState = checked = data.equalsIgnoreCase("true");
        } else {
            super.applyAttribute(tag, key, data);
        }
    }

    /**
     * An empty or null label text clears the label. Images named in markup go through ImageSource,
     * unlike the built-in icons loaded through ImageLoader, and toggle images and texts are stored
     * only for type 20 items at option index 0 or 1.
     */
    public final void applyStringAttribute(String tag, String data) {
        if (tag.equals("label")) {
            setLabel((data != null && data.length() != 0) ? data.toCharArray() : null, labelAlignment);
        } else if (tag.equals("gpsfixtext")) {
            gpsFixText = data;
        } else if (tag.equals("nogpsfixtext")) {
            noGpsFixText = data;
        } else if (tag.equals("wheretoscreentitle")) {
            whereToScreenTitle = data;
        } else if (tag.equals("gpsfiximg")) {
            gpsFixImage = ImageSource.load(data);
        } else if (tag.equals("nogpsfiximg")) {
            noGpsFixImage = ImageSource.load(data);
        } else if (tag.equals("lowaccuracyimg")) {
            lowAccuracyImage = ImageSource.load(data);
        } else if (tag.equals("lowaccuracytext")) {
            lowAccuracyText = data;
        } else if (tag.equals("toggleimg") && type == 20) {
            if (optionIndex == 0 || optionIndex == 1) {
                icons[optionIndex] = ImageSource.load(data);
            }
        } else if (tag.equals("toggletext") && type == 20) {
            if (optionIndex == 0 || optionIndex == 1) {
                labels[optionIndex] = data;
            }
        } else {
            super.applyStringAttribute(tag, data);
        }
    }

    /**
     * Both labels get the same text so the option shows it whether checked or not, with check box
     * icons for the two states.
     */
    public final void setToggleOption(byte index, String label, boolean selected) {
        // make it a checkbox
        setFlag(22, true);

        // set text and graphics
        labels[1] = labels[0] = label;
        icons[0] = ImageLoader.load("/i/general/check_box_full.png");
        icons[1] = ImageLoader.load("/i/general/check_box_empty.png");

        setSelected(selected);
    }

    /**
     * Does nothing without a group. The previous selection is cleared only if it carries flag 24,
     * then this item becomes the group's selection; selecting the already selected item clears and
     * sets it again.
     */
    public final void select() {
        ConfirmDialog g = group;
        if (g != null) {
            // deselect currently selected item
            ConfirmDialog c = g.selected;
            if (c != null) {
                if (c.isFlag(24)) {
                    c.setSelected(false);
                }
            }

            // select this item
            setSelected(true);
            g.selected = this;
        }
    }

    /**
     * The item is added as a child before a checked item is selected, so select can clear an
     * earlier radio selection in the item's group; an unchecked item is only marked unselected.
     */
    public final void addRadioItem(GpsLocationItem item, String label, boolean ischecked) {
        item.setFlag(24, true);
        item.labels[0] = item.labels[1] = label;
        item.icons[0] = ImageLoader.load("/i/general/radio_box_full.png");
        item.icons[1] = ImageLoader.load("/i/general/radio_box_empty.png");

        addChild(item);

        if (ischecked) {
            item.select();
        } else {
            item.setSelected(false);
        }
    }
}
