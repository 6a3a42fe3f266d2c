package com.sonyericsson.photomate;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * This class is dedicated to string manipulation.
 */
public final class StringUtils {

    /**
     * Method for wrapping a text, splitting it into lines.
     * 
     * @param source the original source text as a String.
     * @param lineWidth max width per line in pixels.
     * @param font used for showing the wrapped text.
     * @param language current locale of phone
     * 
     * @return the wrapped text as a String array.
     */
    public static final String[] wrapText(final String source, final int lineWidth,
            final Font font, final String language) {
        int i;
        int len = 0;

        int padding = 1;

        int beginIndex = 0;
        int endIndex;

        String s = "";

        Vector sourceArray = new Vector();
        Vector lineArray = new Vector();
        String[] pages;

        boolean chinese = false;
        boolean firstWordOfALine = true;

        // Chinese text (language starting with "zh") wraps per character. Other text splits on
        // single spaces, so consecutive spaces yield empty words.
        if (language.startsWith("zh")) {
            for (i = 0; i < source.length(); i++) {
                sourceArray.addElement(source.substring(i, i + 1));
            }
            chinese = true;
        } else {

            // First, build a space separated word array.
            while (len != -1) {
                len = source.indexOf(" ", beginIndex);
                if (len != -1) {
                    sourceArray.addElement(source.substring(beginIndex, len));
                    beginIndex = len + 1;
                } else {
                    sourceArray.addElement(source.substring(beginIndex, source.length()));
                }
            }
        }
        // Then, go through all words in the word array and build the wrapped text. Insert
        // line breaks when needed.
        for (i = 0; i < sourceArray.size(); i++) {
            // Fit is measured without the trailing space that is then appended; the final trim
            // removes it.
            if (font.stringWidth(s + (String) sourceArray.elementAt(i)) <= lineWidth) {
                if (chinese) {
                    s = s + (String) sourceArray.elementAt(i);
                } else {
                    s = s + (String) sourceArray.elementAt(i) + " ";
                }
                firstWordOfALine = false;

            } else {

                // A single word is wider than the line, so it is split.
                if (firstWordOfALine) {

                    String sub = (String) sourceArray.elementAt(i);

                    // Drops one character at a time until the start fits, and endIndex - 1 counts
                    // the dropped ones. For "abcdefgh" with only "abcde" fitting, endIndex ends at
                    // 4 and "fgh " starts the next line.
                    for (endIndex = 1; font.stringWidth(sub) > lineWidth; endIndex++) {
                        sub = sub.substring(0, sub.length() - padding);
                    }
                    lineArray.addElement(sub);
                    sub = (String) sourceArray.elementAt(i);
                    s = sub.substring(sub.length() - (endIndex - 1), sub.length()) + " ";

                } else {

                    lineArray.addElement(s);
                    s = "";
                    // Retries the same word on the fresh line. This also keeps the last-word check
                    // below from firing before that word is placed.
                    i -= 1;
                }

                // The tail of a split word starts the next line.
                firstWordOfALine = s.length() == 0;

            }
            // Flushes the current line after the last word. An empty non-Chinese source gives one
            // empty line, and an empty Chinese source gives none.
            if (i == sourceArray.size() - 1) {
                lineArray.addElement(s);
            }
        }

        // This last part of the method copies the strings to a String array, and trims the lines.
        pages = new String[lineArray.size()];

        for (i = 0; i < lineArray.size(); i++) {
            pages[i] = ((String) lineArray.elementAt(i)).trim();
        }

        return pages;
    }

    /**
     * Method that splits and divides a String into an array of Strings, separated at some
     * predefined substring.
     * 
     * @param source the String to be divided.
     * @param substring the delimiter substring.
     * 
     * @return the result.
     */
    public static final String[] splitOn(final String source, final String substring) {
        int i;
        int k = 0;
        int index;

        String s = source;
        String[] sourceArray;

        // Matches are counted at every index, so the result has one more entry than there are
        // delimiters. "a,,b" split on "," gives "a", "", "b", and a trailing delimiter gives a
        // trailing empty entry.
        for (i = 0; i < source.length(); i++) {
            if (source.startsWith(substring, i)) {
                k++;
            }
        }

        int size = k;
        sourceArray = new String[size + 1];

        for (i = 0; i < sourceArray.length; i++) {
            index = s.indexOf(substring);

            if (index != -1) {
                sourceArray[i] = s.substring(0, index);
                s = s.substring(index + substring.length(), s.length());
            } else {
                sourceArray[i] = s;
            }
        }

        return sourceArray;
    }

    /**
     * Method that returns a formatted file size String like "2.3 kB".
     * 
     * @param size file size in number of bytes.
     * 
     * @return the file size as a formatted String.
     */
    public static final String formatSize(final long size) {
        // Thresholds are strict, so exactly 1024 bytes prints as "1024.0 B". Multiplying by 10
        // before the integer division truncates to tenths: 2400 bytes gives 23, then 2.3 kB.
        double sizeInHighestUnit = size;
        String highestUnit = "B";
        long factor1024 = 1024; // Used for getting bytes in number(kb, mb, gb)
        final long factor10 = 10; // Used for dividing (kb, mb, gb) up to tenths of unit

        if (size > (factor1024 * factor1024 * factor1024)) {
            // Size in gigabytes
            sizeInHighestUnit = (size * factor10 / (factor1024 * factor1024 * factor1024));
            sizeInHighestUnit = sizeInHighestUnit / factor10;
            highestUnit = "GB";
        } else if (size > (factor1024 * factor1024)) {
            // Size in megabytes
            sizeInHighestUnit = (size * factor10 / (factor1024 * factor1024));
            sizeInHighestUnit = sizeInHighestUnit / factor10;
            highestUnit = "MB";
        } else if (size > factor1024) {
            // Size in kilobytes
            sizeInHighestUnit = (size * factor10 / factor1024);
            sizeInHighestUnit = sizeInHighestUnit / factor10;
            highestUnit = "kB";
        }

        return sizeInHighestUnit + " " + highestUnit;
    }

    /**
     * Method for extracting the content of an XML tag, e.g. <xml>contents</xml>.
     * 
     * @param tag the tag to extract content from.
     * @param text the searchable text.
     * @param beginIndex start index.
     * 
     * @return the tag content.
     */
    public static final String getTagContent(final String tag, final String text,
            final int beginIndex) {
        String tagContent;
        String openTag = ("<" + tag + ">");
        String closeTag = ("</" + tag + ">");
        int start = openTag.length();
        // Both tags are searched from beginIndex. If the closing tag is absent, substring throws.
        int end = text.indexOf(openTag, beginIndex);

        int begin = end + start;
        end = text.indexOf(closeTag, beginIndex);

        tagContent = text.substring(begin, end);

        return tagContent;
    }

    /**
     * Modifies a part of a String. The part to modify is specified by a substring, and
     * the line following the one where it's found is replaced.
     * 
     * @param search the string to search for.
     * @param replacement replacement string.
     * @param text the searchable string.
     * @param fromIndex from this index.
     * 
     * @return the modified text.
     */
    public static final String replaceLine(final String search, final String replacement,
            final String text, final int fromIndex) {

        // Expects "\r\n" line endings. This points at the '\r' ending the line that holds search,
        // so firstPart keeps that line with its "\r\n".
        int indexOfLineBreak1 = text.indexOf("\n", text.indexOf(search, fromIndex)) - 1;
        // + 2 to compensate for "\r\n".
        int indexOfLineBreak2 = text.indexOf("\n", indexOfLineBreak1 + 2) - 1;
        String firstPart = text.substring(0, indexOfLineBreak1 + 2);
        String secondPart = text.substring(indexOfLineBreak2, text.length());

        // The next line's text is replaced and its own "\r\n" kept: "a=x\r\nold\r\nrest" with
        // search "a=" and "new" gives "a=x\r\nnew\r\nrest". The replaced line must end in '\n', or
        // substring throws.
        return firstPart + replacement + secondPart;
    }

    /**
     * Finds the widest item amongst items in a vector. If more than one item fits the
     * criteria of widest, the first one is returned.
     * 
     * @param font the font to measure with.
     * @param items the Vector to analyze.
     * 
     * @return index of the widest item in 'items', or -1 if none is wider than "".
     */
    public static final int widestItemIndex(final Font font, final Vector items) {
        int res = -1;
        String s1 = "";
        String s2 = "";
        for (int i = 0; i < items.size(); i++) {
            s2 = (String) items.elementAt(i);
            // Strict comparison keeps the first of equally wide items. Returns -1 for an empty
            // vector or when every item has zero width.
            if (font.stringWidth(s1) < font.stringWidth(s2)) {
                s1 = s2;
                res = i;
            }
        }
        return res;
    }

    /**
     * Searches a String for occurrences of {$ commands and replaces them with content.
     * 
     * @param sIn String to expand
     * 
     * @return expanded String
     */
    public static String expandPlaceholders(final String sIn) {
        String s = sIn;
        final String startTag = "{$";
        final String endTag = "}";

        // Each pass searches from the start again, so a "{$" inside a replacement is marked too.
        // Unknown tags become empty, and a "{$" without a later "}" makes substring throw.
        for (int i = s.indexOf(startTag); i != -1; i = s.indexOf(startTag)) {

            // Get the part up to the marker
            String sPre = s.substring(0, i);

            // Find end of tag
            String split = s.substring(i, s.length()); // e.g "{$key} and more stuff"
            // e.g. "key"
            String tag = split.substring(startTag.length(), split.indexOf(endTag));
            // Find and insert a replacement for the tag
            String replacement = "";
            // for each known shortcut key
            for (int k = 0; k < KeyCodes.shortcutNames.length; k++) {

                // If we have found the tag being referenced
                if (tag.equals(KeyCodes.shortcutNames[k])) {

                    // The shortcut key corresponds to the index in the array of key names
                    replacement = TextConstants.shortcutValues[k];

                    // The first key is replaced by a part of the platform name, cut before
                    // a trailing slash
                    if (k == 0) {
                        String tmp = System.getProperty("microedition.platform");

                        // Uses characters 12 to 16 of the platform property, shortened to 4 when
                        // the fifth is a slash. A shorter property keeps the shortcut value.
                        if (tmp.length() >= 17) {
                            replacement = tmp.substring(12, 17);

                            if (replacement.endsWith("/")) {
                                replacement = replacement.substring(0, 4);
                            }
                        }
                    }
                }
            }

            // Concatenate stuff up to the tag, the replacement and stuff after the tag.
            s = sPre + replacement + split.substring(startTag.length() + tag.length()
                    + endTag.length(), split.length());

        }

        // Return the whole converted String
        return s;
    }

    /**
     * Parses a String object into a HashTable. Beware: parsing is complicated and not
     * bulletproof (especially when it comes to blank spaces)!
     * 
     * @param s the String to parse.
     * 
     * @return the hash table.
     */
    public static final Hashtable parseHashtable(final String s) {

        // Check for null input first
        if (s == null) {
            return null;
        }

        // Expected shape is "{key=value, key={...}}". Values are nested Hashtables or trimmed
        // Strings and are never converted to numbers.
        String trimmed = s.trim();

        // Nothing to parse in a blank String
        if (trimmed.length() == 0) {
            return null;
        }

        // Search the String for statements, a character at a time
        Hashtable theTable = null;
        String currentChar;
        int currentBrace;
        int openBrace;
        int matchingBrace;
        String t;

        String key = null;
        Object value = null;
        for (int i = 0; i < trimmed.length(); i++) {
            // Turn the character into a String
            currentChar = trimmed.charAt(i) + "";

            // If there's a brace
            if (currentChar.equals("{")) {
                // If we have yet to make a Hashtable object for it
                if (theTable == null) {
                    theTable = new Hashtable();
                }
            } // And if there's an equals sign, then we have a statement
            else if (currentChar.equals("=")) {

                String s2 = trimmed.charAt(i + 1) + "";
                // If the statement is a sub-Hashtable
                if (s2.equals("{")) {
                    // Find matching closing brace
                    openBrace = i + 1;
                    // findMatchingBrace gets the index of the opening brace, and the substring
                    // passed on includes both braces.
                    matchingBrace = findMatchingBrace(trimmed, "{", "}", openBrace);
                    currentBrace = matchingBrace + 1;

                    // Recurse
                    Hashtable h = parseHashtable(trimmed.substring(openBrace, currentBrace));
                    theTable.put(key, h);
                    // The loop's increment then also skips the character after the closing brace.
                    i = currentBrace;

                } else {
                    // If we have a naked literal value rather than a sub-table

                    // Find the next character that says we shouldn't have ended the value
                    currentBrace = trimmed.indexOf(",", i);

                    // should be a comma if we're not at the end
                    if (currentBrace == -1) {
                        currentBrace = trimmed.length();
                    }

                    // Get the value out from the equals sign to the comma
                    t = trimmed.substring(i + 1, currentBrace);

                    // Update loop iterator to skip by parsed characters
                    i = currentBrace;

                    // Get object and cast to the relevant type

                    value = null;
                    // is it a Hashtable?
                    if (((t.charAt(0) + "").equals("{")))

                    {
                        // Yes, so parse it
                        value = parseHashtable(t);
                    } else {
                        // Just remove any braces that may remain
                        t = t.replace("}".charAt(0), ' ');
                        // Closing braces left at the end of the last value are blanked, then
                        // trimmed away.
                        value = t.trim();
                    }
                    // Put the object into the table with the specified key
                    // Blank spaces must be stripped from the key
                    key = key.trim();
                    theTable.put(key, value);

                }
            } else if (currentChar.equals("}")) {
                // A closing brace where a key would start ends the table, so "{}" is an empty one.
                break;
            } // No braces in sight, so we're probably up to the next value. Move along and
              // check for another preceding "=".
            else if (currentChar.equals(",")) {
                key = null;
                value = null;
                // Strip spaces up to something that should be a key
                i++;
                while (((trimmed.charAt(i) + "").equals(" "))) {
                    i++;
                }
            } else {
                // This will be the key. Find the end of it.

                currentBrace = trimmed.indexOf("=", i);
                // Any other character starts a key that runs to the next "=". i stops just before
                // it, so the next pass handles the "=".
                t = trimmed.substring(i, currentBrace);
                i = currentBrace - 1;
                key = t.trim();
            }
            // End for i
        }
        return theTable;

    }

    /**
     * Finds a closing brace given a starting index.
     * 
     * @param s the String for searching.
     * @param openBrace the opening brace.
     * @param closeBrace the closing brace.
     * @param startIndex then index to start at.
     * 
     * @return index for the matching brace.
     */
    private static final int findMatchingBrace(final String s, final String openBrace,
            final String closeBrace, final int startIndex) {
        // startIndex must point at an opening brace: any other non-brace character there is
        // returned at once. Returns -1 when the braces never balance.
        int numOpens = 0;
        String current;
        // Find the closing brace for the value we just identified as a Hashtable
        for (int i = startIndex; i < s.length(); i++) {

            // Get a character
            current = s.charAt(i) + "";

            // It's either an open or a close
            if (current.equals(openBrace)) {
                numOpens++;
            } else if (current.equals(closeBrace)) {
                numOpens--;
            }

            // When we're back to zero, we've closed the outer Hashtable
            if (numOpens == 0) {
                // We've found the end brace, so return
                return i;
            }
        }
        // No matching brace found
        return -1;
    }

}
