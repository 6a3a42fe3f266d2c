package com.sonyericsson.photomate;

import java.util.Hashtable;

/**
 * <p>
 * Parses all information from the configuration files or the text of a module and puts them into
 * hashtables.
 * </p>
 * 
 */

public final class ConfigParser {

    /**
     * Parse a module list.
     * 
     * @param data module list text made of "=tag=" lines each followed by its value.
     */

    public static void parseModules(byte[] data) {

        // Two characters, the CR LF pair after each line.
        int LINETERMINATOR = TextConstants.LINE_BREAK_LENGTH;
        // size of string terminate
        String input = "";
        ModuleDocument module = new ModuleDocument();
        ModuleList moduleList = GuiCanvas.getInstance().moduleList;
        PhotoMate photoMate = PhotoMate.getInstance();
        boolean moduleOpen = false;
        photoMate.advanceLoader();

        try {
            // If decoding fails, input stays empty and the method returns without adding a module.
            input = new String(data, "UTF-8");
            photoMate.advanceLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // nothing to parse
        if (input.trim().length() == 0) {
            return;
        }
        // Ends when no CR LF remains, so a last line without one is never read as a tag.
        while (input.length() > 0) {
            photoMate.advanceLoader();
            final int lineEnd = input.indexOf("\r\n");
            // cut the current string
            if (lineEnd == -1) {
                break;
            }
            String tag = input.substring(0, lineEnd);
            // remove the tag from the file string
            input = input.substring(lineEnd + LINETERMINATOR);
            // if we have found an module tag
            int pos;

            // The first "=module=" only opens a module; each later one stores the open module and
            // starts a new one. The last open module is stored after the loop.
            if (tag.equals("=module=")) {
                // if this is not the first tag found
                // store the module in the list
                // and create a new one for the next module
                if (moduleOpen) {
                    moduleList.add(module);
                    module = new ModuleDocument();
                } else {
                    moduleOpen = true;
                }

            } else {
                // The value is the line after the tag; it is read here but not yet removed from
                // input.
                pos = input.indexOf("\r\n");
                final String content;
                if (pos != -1) {
                    content = input.substring(0, pos);
                } else {
                    content = input.substring(0, input.length());
                    input = "";
                }
                if (tag.equals("=id=")) {
                    // if our tag is the id tag
                    final int value = Integer.parseInt(content);
                    module.setModuleId(value);
                    // Marks the module unread when its id lies in 0 to moduleCount - 1.
                    for (int i = 0; i < GuiCanvas.getInstance().moduleCount; i++) {
                        if (value == i) {
                            module.markRead(false);
                        }
                    }

                } else
                    if (tag.equals("=name=")) {
                    module.setNames(parseFields(input));
                    // With n languages the block is n tag/value pairs, 2n lines. This loop skips
                    // 2n - 1 of them and the skip after the chain takes the last; for n = 8 that
                    // is 15 + 1 = 16 lines.
                    pos = (UiStrings.strings[0].length << 1) - 1;
                    for (int i = 0; i < pos; i++) {
                        input = input.substring(input.indexOf("\r\n") + LINETERMINATOR);
                    }

                } else
                    if (tag.equals("=installed=")) {
                    // if our tag is the installed tag then compare it to true and get the value as
                    // boolean
                    if (content.equals("true")) {
                        module.setInstalled(true);
                    } else {
                        // Any value other than exactly "true", including a different case, ends up
                        // here.
                        module.setInstalled(false);
                    }

                } else
                    if (tag.equals("=localversion=")) {
                    // if our tag is the localversion tag then get the double
                    module.setLocalVersion(Double.parseDouble(content));

                } else
                    if (tag.equals("=remoteversion=")) {
                    // if our tag is the remoteversion tag then get the double
                    module.setRemoteVersion(Double.parseDouble(content));

                } else
                    if (tag.equals("=description=")) {
                    module.setDescriptions(parseFields(input));
                    // FIXME: this block is the same as above, should be a method
                    pos = (UiStrings.strings[0].length << 1) - 1;
                    for (int i = 0; i < pos; i++) {
                        input = input.substring(input.indexOf("\r\n") + LINETERMINATOR);
                    }
                }
                // Drops the value line for every tag, including unknown ones. A last line without
                // CR LF is the rest of the input.
                if (input.indexOf("\r\n") != -1) {
                    input = input.substring(input.indexOf("\r\n") + LINETERMINATOR);
                } else {
                    input = "";
                }
                // Trimming removes blank lines and spaces before the next tag.
                input = input.trim();
            }
        }
        // Also stores a module when no "=module=" tag appeared.
        moduleList.add(module);
    }

    /**
     * Parse the per-language values that follow a "=tag=" line.
     * 
     * @param input text holding the values.
     */

    public static Hashtable parseFields(String input) {
        String LINETERMINATOR = "\r\n";
        // line terminator
        final String[] languages = UiStrings.strings[0];
        final Hashtable values = new Hashtable();

        final String firstTag = "=" + languages[0] + "=";

        // Skips the first language's tag line and its CR LF; from here, values are taken by
        // position, not by tag text.
        input = input.substring(input.indexOf(firstTag) + firstTag.length() + 2);
        int pos;

        // Each pass takes the current line as the value for language i, then skips it and the next
        // tag line. With languages A and B, "=A=\r\nfoo\r\n=B=\r\nbar" yields A to foo and B to
        // bar.
        for (int i = 0; i < languages.length; i++) {
            String content = null;
            pos = input.indexOf(LINETERMINATOR);

            if (pos != -1) {
                content = input.substring(0, pos);
            } else {
                content = input;
            }
            // Placeholders are expanded before storing.
            content = StringUtils.expandPlaceholders(content);
            values.put(languages[i], content);
            input = input.substring(pos + 2);
            if (input.indexOf(LINETERMINATOR) != -1) {
                input = input.substring(input.indexOf(LINETERMINATOR) + 2);
            }

        }
        return values;
    }


    /**
     * Parse the per-language values that follow a "&lt;tag&gt;" tag.
     * 
     * @param input text holding the values.
     */

    public static Hashtable parseTagFields(String input) {

        String TAG_START = "<";
        // start of a tag
        final String[] languages = UiStrings.strings[0];
        final Hashtable values = new Hashtable();

        final String firstTag = "<" + languages[0] + ">";

        // Values start after the first language's opening tag, with surrounding whitespace
        // trimmed.
        input = input.substring(input.indexOf(firstTag) + firstTag.length()).trim();
        int pos;

        for (int i = 0; i < languages.length; i++) {
            String content = null;
            pos = input.indexOf(TAG_START);
            if (pos != -1) {
                content = input.substring(0, pos);
            } else {
                content = input;
            }
            content = StringUtils.expandPlaceholders(content).trim();
            values.put(languages[i], content);
            // Skips seven characters from the '<' that ends each value, so the markup between
            // values must fit that fixed width.
            input = input.substring(pos + 7);
            pos = input.indexOf(TAG_START);
            if (pos != -1) {
                input = input.substring(input.indexOf(TAG_START) + 7);
            }

        }
        return values;
    }

}
