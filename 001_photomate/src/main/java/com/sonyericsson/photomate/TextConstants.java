/*
 * Shared text constants; LINE_BREAK_LENGTH is 2, the length of CR LF.
 */
package com.sonyericsson.photomate;

public final class TextConstants {
    public static final int LINE_BREAK_LENGTH = "\r\n".length();

    public static String[] shortcutValues;
    
}
