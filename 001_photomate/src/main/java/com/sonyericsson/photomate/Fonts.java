package com.sonyericsson.photomate;

import javax.microedition.lcdui.Font;

/**
 * Every constant is built once, when the interface is first initialized. fontBold2, fontSmallAlt
 * and fontBoldSmall2 each make their own getFont call with the same face, style and size as an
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

    /** Bold medium font. */
    public static final Font
        fontBold2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Plain small font. */
    public static final Font fontSmallAlt = Font.getFont(
            Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Bold small font. */
    public static final Font fontBoldSmall2 = Font.getFont(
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
    /** Same as the plain medium font. */
    public static final Font
        fontNormal2 = fontPlain;
    /** Same as the plain medium font. */
    public static final Font
        fontNormal3 = fontPlain;
    /** Same as the plain medium font. */
    public static final Font
        fontNormalAlt = fontPlain;
    /** Same as the plain medium font. */
    public static final Font
        fontNormalAlt2 = fontPlain;
    /** Same as the bold medium font. */
    public static final Font
        fontSelectedAlt = fontBold;

}
