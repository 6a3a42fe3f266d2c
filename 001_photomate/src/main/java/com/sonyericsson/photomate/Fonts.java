package com.sonyericsson.photomate;

import javax.microedition.lcdui.Font;

/**
 * Every constant is built once, when the interface is first initialized. fontHeader, fontBody
 * and fontTitle each make their own getFont call with the same face, style and size as an
 * earlier field. The aliases refer to the earlier Font objects themselves, so == holds between an
 * alias and its source.
 */
public interface Fonts {

    /** Plain medium font. */
    public static final Font
        fontPlain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** Bold medium font. */
    public static final Font
        fontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Plain small font. */
    public static final Font fontSmall = Font.getFont(
            Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Bold small font. */
    public static final Font fontBoldSmall = Font.getFont(
            Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /** Bold medium font, for the headers of a module page. */
    public static final Font
        fontHeader = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Plain small font, for the text and bullets of a module page. */
    public static final Font fontBody = Font.getFont(
            Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Bold small font, for the title of a module page. */
    public static final Font fontTitle = Font.getFont(
            Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /** Same as the bold medium font. */
    public static final Font
        fontSelected = fontBold;
    /** Same as the bold small font. */
    public static final Font
        fontSelectedSmall = fontBoldSmall;
    /** Same as the plain medium font. */
    public static final Font
        fontNormal = fontPlain;
    /** Same as the plain medium font, for the help text. */
    public static final Font
        fontText = fontPlain;
    /** Same as the plain medium font, for a greyed menu row. */
    public static final Font
        fontDisabled = fontPlain;
    /** Same as the plain medium font, for a greyed menu row with the focus. */
    public static final Font
        fontFocusedDisabled = fontPlain;
    /** Same as the plain medium font, for a menu row without the focus. */
    public static final Font
        fontUnfocused = fontPlain;
    /** Same as the bold medium font, for the title on the splash screen. */
    public static final Font
        fontSplashTitle = fontBold;

}
