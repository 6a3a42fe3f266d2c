/*
 * Holds the application's shared look as public static fields: fonts, colors, paddings, sizes and
 * small pixel tables for corners and arrows. init fills all of them from the current screenWidth
 * and from settings read through Device. Most sizes come in two sets, one for widths up to 176 and
 * one for wider screens, with extra cases for 128 and 320. Per-style colors are read once into a
 * table that getColor indexes by style. getImage and getStyleImage load images from a style folder
 * through ResourceLoader and keep each decoded image in a shared cache keyed by its full path.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Constants {
    public static int alpha;
    public static int notificationColor;
    // row 0 holds the global colors, row i + 1 those of style i
    private static int[][] styleColors;
    public static Font smallFont;
    public static Font smallBoldFont;
    public static Font defaultFont;
    public static Font boldFont;
    public static Font italicFont;
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    // the canvas size, set from the screen before init() runs
    public static int screenWidth = SCREEN_WIDTH;
    public static int screenHeight = SCREEN_HEIGHT;
    // true while the canvas is narrower than the smallest layout, 128
    public static boolean smallScreenMode;
    public static final int PADDING = 3;
    public static final int INFO_BACKGROUND = 0xE6E6E6;
    public static final int INFO_TEXT_COLOR = 0x505050;
    public static boolean compactLayout;
    public static int fontOffset;
    /**
     * Each corner table has two rows of cornerSize entries: 4 on widths up to 176 and 5 above.
     */
    public static int cornerTopLeft[][];
    public static int cornerTopRight[][];
    public static int cornerBottomLeft[][];
    public static int cornerBottomRight[][];
    public static int cornerSize;
    /**
     * The left and right arrow tables have two rows of arrowHeight entries (8 or 10), and
     * arrowDown has two rows of arrowDownHeight entries (4 or 5).
     */
    public static int arrowLeft[][];
    public static int arrowRight[][];
    public static int arrowWidth;
    public static int arrowHeight;
    public static int arrowDown[][];
    public static int arrowDownWidth;
    public static int arrowDownHeight;
    public static int roundedSize;
    /**
     * roundedTop and roundedBottom have two rows of roundedCornerSize entries each.
     */
    public static int roundedTop[][];
    public static int roundedBottom[][];
    public static int roundedCornerSize;
    public static int roundedMinSize;
    public static int itemOffset;
    /**
     * Each item padding and gap array holds two entries; itemTextLeft and itemTextIndent read only
     * entry 0.
     */
    public static int itemPaddingLeft[];
    public static int itemIconGap[];
    public static int itemPaddingRight[];
    public static int itemPaddingVertical;
    public static int itemSpacing;
    public static int groupPaddingTop[];
    public static int groupPaddingBottom[];
    public static int groupPaddingLeft[];
    public static int itemTextColor;
    public static int itemBorderColor;
    public static int itemSeparatorColor;
    public static Font itemFonts[];
    public static Font itemFont;
    public static int iconWidth;
    public static int iconHeight;
    /**
     * Each of the two height arrays holds two entries, matching the two-entry padding arrays.
     */
    public static int itemHeights[];
    public static int itemCompactHeights[];
    public static int statusIconWidth;
    public static int statusIconHeight;
    public static int itemTextLeft;
    private static int itemTextIndent;
    public static int titleHeight;
    public static int titlePadding;
    public static int titleLeft;
    public static int subtitleLeft;
    public static int detailLeft;
    public static Font titleFont;
    public static int titleColor;
    public static int subtitleColor;
    public static int accentColor;
    public static int headerPaddingLeft;
    public static int headerPaddingTop;
    public static int headerPaddingRight;
    public static int headerPaddingBottom;
    public static Font headerFont;
    public static int menuBackgroundColor;
    public static int menuTextColor;
    public static int menuPaddingLeft;
    public static int menuPaddingTop;
    public static int menuPaddingRight;
    public static int menuPaddingBottom;
    public static Font menuFont;
    public static int menuItemPadding;
    public static int menuItemSpacing;
    public static int menuIconGap;
    public static Font buttonFont;
    public static int buttonLightColor;
    public static int buttonDarkColor;
    public static int buttonTextColor;
    public static int buttonMarginX;
    public static int buttonMarginY;
    public static int buttonPaddingX;
    public static int buttonPaddingY;
    public static int buttonSpacing;
    public static int buttonBorder;
    public static int tabPaddingLeft[];
    public static int tabPaddingTop[];
    public static int tabPaddingRight[];
    public static int tabPaddingBottom[];
    public static int tabIconGap[];
    public static int tabTextGap[];
    public static int tabBorderColors[];
    public static int tabBackgroundColors[];
    public static int tabTextColors[];
    public static int tabGradients[][];
    public static Font tabFonts[];
    public static int softkeyHeights[];
    public static int softkeyWidths[];
    public static int softkeyIconSizes[];
    public static int scrollbarWidths[];
    public static int scrollbarBorder;
    public static int scrollbarOffset;
    public static int scrollbarMinLength;
    public static int scrollbarStep;
    public static int scrollbarPadding;
    public static Font inputFont;
    public static Font inputLabelFont;
    public static int inputTextColor;
    public static int inputBackgroundColor;
    public static Font notificationFont;
    public static int popupPaddingX;
    public static int popupPaddingY;
    public static int popupSpacing;
    public static Font popupFont;
    public static int tooltipPadding;
    public static Font tooltipFont;
    public static int tickerSpeed;
    public static int tickerPaddingX;
    public static int tickerPaddingY;
    public static int tickerSpacing;
    public static Font tickerFont;
    /**
     * Maps the folder plus the file name to a decoded Image for every style. Entries are never
     * removed, and failed loads are not stored, so they are retried on the next call.
     */
    private static Hashtable imageCache = new Hashtable();

    /**
     * Shifts style by one, so -1 reads the global row 0 and style i reads row i + 1. Index 0 is
     * the background and 1 the foreground; 2 and 3 are the contact colors, which the global row
     * leaves at 0. For example, getColor(-1, 0) gives colorBackground. Before init, styleColors is
     * null and this throws NullPointerException.
     */
    public static int getColor(int style, int index) {
        return styleColors[style + 1][index];
    }

    /**
     * Rebuilds every derived value from screenWidth and Device settings and may run again after
     * the width changes. The order of steps matters: fonts come first because later fields copy
     * defaultFont and boldFont, arrowDownWidth is set before roundedMinSize uses it, and
     * styleColors is built before inputBackgroundColor reads it.
     */
    public static void init() {
        // Only widths of exactly 128, 320 or 352, or the device flag needSmallFont, get small
        // fonts. Other widths, such as 176 or 240, get medium fonts.
        if(screenWidth == 128
                || screenWidth == 352
                || screenWidth == 320
                || Device.getBoolean("needSmallFont", false)
        ) {
            defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            italicFont  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        } else {
            defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            italicFont  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        }
        
        // These two stay small on every width, whatever the branch above chose.
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        smallBoldFont  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        alpha = 127;
        
        notificationColor = Device.getColor("colorNotification", 0xE90000);

        // Holds one row per style plus the global row 0, with four colors per row. The global row
        // fills only indices 0 and 1.
        styleColors = new int[Device.getStyleCount() + 1][4];
        styleColors[0][0] = Device.getColor("colorBackground", 0xFFFFFF);
        styleColors[0][1] = Device.getColor("colorForeground", 0x000000);

        for (int i = 0; i < Device.getStyleCount(); i++) {
            styleColors[i + 1][0] = Device.getStyleColor(i, "colorBackground", 0xFFFFFF);
            styleColors[i + 1][1] = Device.getStyleColor(i, "colorForeground", 0x000000);
            styleColors[i + 1][2] = Device.getStyleColor(i, "colorContactBG", 0xFFFFFF);
            styleColors[i + 1][3] = Device.getStyleColor(i, "colorContactFocused", 0xFFFFFF);
        }

        compactLayout = false;
        // A device-provided vertical shift that PreviewPanel adds to the y of every text run it
        // draws.
        fontOffset = Device.getInt("fontOffset", 0);

        // Widths up to 176 take the smaller tables here and in the similar checks below; wider
        // screens take the larger ones.
        if (screenWidth <= 176) {
            cornerTopLeft = new int[][]{{0, 0, 0, 0}, {4, 2, 1, 1}};
            cornerTopRight = new int[][]{{0, 2, 3, 3}, {4, 2, 1, 1}};
            cornerBottomLeft = new int[][]{{0, 0, 0, 0}, {1, 1, 2, 4}};
            cornerBottomRight = new int[][]{{3, 3, 2, 0}, {1, 1, 2, 4}};
            cornerSize = 4;
        } else {
            cornerTopLeft = new int[][]{{0, 0, 0, 0, 0}, {5, 3, 2, 1, 1}};
            cornerTopRight = new int[][]{{0, 2, 3, 4, 4}, {5, 3, 2, 1, 1}};
            cornerBottomLeft = new int[][]{{0, 0, 0, 0, 0}, {1, 1, 2, 3, 5}};
            cornerBottomRight = new int[][]{{4, 4, 3, 2, 0}, {1, 1, 2, 3, 5}};
            cornerSize = 5;
        }
        if (screenWidth <= 176) {
            arrowLeft = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0}, {1, 2, 3, 4, 4, 3, 2, 1}};
            arrowRight  = new int[][]{{3, 2, 1, 0, 0, 1, 2, 3}, {1, 2, 3, 4, 4, 3, 2, 1}};
            arrowWidth = 4;
            arrowHeight = 8;
            arrowDown  = new int[][]{{0, 1, 2, 3}, {8, 6, 4, 2}};
            arrowDownWidth = 8;
            arrowDownHeight = 4;
        } else {
            arrowLeft = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 2, 3, 4, 5, 5, 4, 3, 2, 1}};
            arrowRight  = new int[][]{{4, 3, 2, 1, 0, 0, 1, 2, 3, 4}, {1, 2, 3, 4, 5, 5, 4, 3, 2, 1}};
            arrowWidth = 5;
            arrowHeight = 10;
            arrowDown  = new int[][]{{0, 1, 2, 3, 4}, {10, 8, 6, 4, 2}};
            arrowDownWidth = 10;
            arrowDownHeight = 5;
        }
        if (screenWidth <= 176) {
            roundedSize = 6;
            roundedTop = new int[][]{{4, 2, 1, 1}, {2, 4, 5, 5}};
            roundedBottom = new int[][]{{1, 1, 2, 4}, {5, 5, 4, 2}};
            roundedCornerSize = 4;
            // Two corners plus the down arrow: 4 * 2 + 8 = 16 on small screens and 5 * 2 + 10 = 20
            // on large ones. The shift by 0 leaves the value unchanged.
            roundedMinSize = (4 * 2 + arrowDownWidth) >> 0;
        } else {
            roundedSize = 8;
            roundedTop = new int[][]{{5, 3, 2, 1, 1}, {3, 5, 6, 7, 7}};
            roundedBottom = new int[][]{{1, 1, 2, 3, 5}, {7, 7, 6, 5, 3}};
            roundedCornerSize = 5;
            roundedMinSize = (5 * 2 + arrowDownWidth) >> 0;
        }

        itemOffset = 0;
        // The wide paddings apply only above 176 and not at exactly 320, so a 320 width gets the
        // same narrow set as 176.
        if (screenWidth > 176 && screenWidth != 320) {
            itemPaddingLeft = new int[]{12, 7};
            itemIconGap = new int[]{6, 6};
            itemPaddingRight = new int[]{8, 6};
            itemPaddingVertical = 4;
        } else {
            itemPaddingLeft = new int[]{9, 7};
            itemIconGap = new int[]{4, 6};
            itemPaddingRight = new int[]{6, 6};
            itemPaddingVertical = 3;
        }
        itemSpacing = 1;
        groupPaddingTop = new int[]{5, 8};
        groupPaddingBottom = new int[]{5, 8};
        groupPaddingLeft = new int[]{5, 14};
        itemTextColor = 0x000000;
        itemBorderColor = 0x808080;
        itemSeparatorColor = 0xC0C0C0;
        itemFonts = new Font[] { defaultFont, boldFont };
        itemFont = defaultFont;

        iconWidth = 20;
        iconHeight = 20;
        itemHeights = new int[]{31, 34};
        itemCompactHeights = new int[]{27, 34};
        statusIconWidth = 16;
        statusIconHeight = 16;
        itemTextLeft = itemPaddingLeft[0];
        // Where text starts after the icon. Wide layouts give 12 + 20 + 6 = 38, and narrow ones
        // give 9 + 20 + 4 = 33.
        itemTextIndent = itemPaddingLeft[0] + iconWidth + itemIconGap[0];
        // Only width 128 gets the shorter title; every other width uses 24.
        titleHeight = (screenWidth == 128  ? 19 : 24);

        titlePadding = 3;
        titleLeft = itemTextLeft;
        // At width 128 this is 33 - 10 = 23; on other widths it equals itemTextIndent.
        subtitleLeft = itemTextIndent - (screenWidth == 128  ? 10 : 0);
        detailLeft = (itemTextIndent);
        titleFont = defaultFont;
        titleColor = 0xFFFFFF;
        subtitleColor = 0xFFFFFF;
        accentColor = 0xE90000;
        if (screenWidth <= 176) {
            headerPaddingLeft = 3;
            headerPaddingTop = 3;
            headerPaddingRight = 3;
            headerPaddingBottom = 3;
        } else {
            headerPaddingLeft = 4;
            headerPaddingTop = 6;
            headerPaddingRight = 4;
            headerPaddingBottom = 4;
        }
        // The device offset is added after the width-based value, so an offset of 2 turns 6 into 8
        // on wide screens.
        headerPaddingTop += Device.getInt("headerOffset", 0);
        headerFont = boldFont;
        menuBackgroundColor = 0;
        menuTextColor = 0xFFFFFF;
        if (screenWidth <= 176) {
            // The chained assignment gives all four menu paddings the same value.
            menuPaddingLeft = menuPaddingTop = menuPaddingRight = menuPaddingBottom = 3;
        } else {
            menuPaddingLeft = menuPaddingTop = menuPaddingRight = menuPaddingBottom = 4;
        }
        menuFont = defaultFont;
        if (screenWidth <= 176) {
            menuItemPadding = 6;
            menuItemSpacing = 3;
            menuIconGap = 3;
        } else {
            menuItemPadding = 8;
            menuItemSpacing = 4;
            menuIconGap = 4;
        }
        buttonFont = defaultFont;
        buttonLightColor = 0xC0C0C0;
        buttonDarkColor = 0x808080;
        buttonTextColor = 0xFFFFFF;
        if (screenWidth <= 176) {
            // On small screens the margins and vertical padding are 3, while the horizontal
            // padding and spacing are 6.
            buttonMarginX = buttonMarginY = buttonPaddingY = 3;
            buttonPaddingX = buttonSpacing = 6;
        } else {
            buttonMarginX = 3;
            buttonMarginY = 5;
            buttonPaddingX = 8;
            buttonPaddingY = 4;
            buttonSpacing = 8;
        }
        buttonBorder = (screenWidth <= 176 ? 2 : 3);
        tabPaddingLeft = new int[]{4, 6};
        tabPaddingTop = new int[]{0, 2};
        tabPaddingRight = new int[]{4, 6};
        tabPaddingBottom = new int[]{4, 0};
        tabIconGap = new int[]{6, 7};
        tabTextGap = new int[]{6, 7};
        tabBorderColors = new int[]{0xA8A8A8, 0xA8A8A8};
        tabBackgroundColors = new int[]{0xFFFFFF, 0x505050};
        tabTextColors = new int[]{0x000000, 0xFFFFFF};
        // Entry 0 of tabGradients is an empty array, while entry 1 holds two colors, so readers of
        // entry 0 get length 0.
        tabGradients = new int[][] {{}, {0xFFFFFF, 0x999999}};
        tabFonts = new Font[]{defaultFont, defaultFont};
        // Only width 128 gets the smaller softkey set; every other width, including 176, uses the
        // larger one.
        if (screenWidth == 128) {
            softkeyHeights = new int[]{18, 14};
            softkeyWidths = new int[]{20, 24};
            softkeyIconSizes = new int[]{16, 14};
        } else {
            softkeyHeights = new int[]{24, 28};
            softkeyWidths = new int[]{40, 52};
            softkeyIconSizes = new int[]{31, 27};
        }
        if (screenWidth <= 176) {
            scrollbarWidths = new int[]{5, 5};
            scrollbarMinLength = 6;
            scrollbarStep = 16;
            scrollbarPadding = 3;
        } else {
            scrollbarWidths = new int[]{7, 7};
            scrollbarMinLength = 8;
            scrollbarStep = 16;
            scrollbarPadding = 4;
        }
        scrollbarBorder = (screenWidth <= 176 ? 2 : 3);
        scrollbarOffset = 0;
        inputFont = defaultFont;
        inputLabelFont = defaultFont;
        inputTextColor = 0;
        // Style -1 maps to the global row, so this is the global colorBackground.
        inputBackgroundColor = getColor(- 1, 0);
        
        // Only one vendor and model pair, matched by exact string, gets defaultFont; every other
        // device gets smallFont.
        if("Sony-Ericsson".equals(Device.getVendor()) && "W302".equals(Device.getModel())) {
            notificationFont = defaultFont;
        } else {
            notificationFont = smallFont;
        }
        
        if (screenWidth <= 176) {
            popupPaddingX = popupPaddingY = popupSpacing = 3;
        } else {
            popupPaddingX = popupPaddingY = popupSpacing = 4;
        }
        popupFont = defaultFont;
        if (screenWidth <= 176) {
            tooltipPadding = 3;
        } else {
            tooltipPadding = 4;
        }
        tooltipFont = defaultFont;
        if (screenWidth <= 176) {
            tickerPaddingX = 4;
            tickerPaddingY = 3;
            tickerSpacing = 3;
        } else {
            tickerPaddingX = 6;
            tickerPaddingY = 4;
            tickerSpacing = 4;
        }
        // The ticker speed is the same on every width.
        tickerSpeed = 20;
        tickerFont = smallFont;
    }

    /**
     * Returns true when the width differs from the one in use, after taking it over.
     */
    public static boolean updateScreenWidth(int width) {
        if (width == screenWidth) {
            return false;
        }
        // Only the width and smallScreenMode change here; the sizes derived by init keep their old
        // values until init runs again. For example, width 120 sets smallScreenMode, and 128
        // clears it.
        screenWidth = width;
        smallScreenMode = width < 128;
        return true;
    }

    /**
     * Returns false for every mode.
     */
    public static boolean isSupported(int mode) {
        return false;
    }

    public static Image getImage(String fileName) {
        // Reads from the folder Device gives for style -1, which is also the index getColor treats
        // as global.
        return loadImage(Device.getStyleFolder(-1), fileName, true);
    }

    public static Image getStyleImage(int style, String fileName) {
        return loadImage(Device.getStyleFolder(style), fileName, true);
    }

    private static Image loadImage(String folder, String fileName, boolean cache) {
        // No separator is inserted between the two parts, so the folder string has to supply any
        // separator it needs.
        String fullFileName = folder + fileName;
        Image img = (Image) imageCache.get(fullFileName);
        if (img == null) {
            byte[] buf;
            if ((buf = ResourceLoader.getInstance().loadResource(fullFileName)) != null) {
                // Image.createImage throws IllegalArgumentException on data it cannot decode, and
                // nothing here catches it.
                img = Image.createImage(buf, 0, buf.length);
            } else {
                // A missing resource is logged, and null is returned to the caller.
                Log.write("ERROR while loading ["+fullFileName+"] at StyleManager.getLocalImage()", 16);
            }
            // Both public callers pass true, and only a decoded image is stored.
            if (cache) {
                if (img != null) {
                    imageCache.put(fullFileName, img);
                }
            }
        }
        return img;
    }
}
