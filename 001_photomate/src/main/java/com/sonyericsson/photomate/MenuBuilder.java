/*
 * Builds the localized UI text for the canvas. UiStrings.strings[c][r] is string c for language r,
 * and strings[0] holds the language codes. The constructor turns that into one row per language,
 * fills the canvas language list from strings[37], and selects the row for the current language.
 * refresh selects the row again for the language field and rebuilds every canvas label vector and
 * text from fixed string indexes, so it must run after language changes for the canvas to show the
 * new language.
 */
package com.sonyericsson.photomate;

import java.util.Vector;

/**
 * 
 * Creates the interface with the language specified.
 * 
 */

public final class MenuBuilder {
    private GuiCanvas canvas;
    public Vector languageCodes;
    private Vector table;
    private Vector currentRow;
    /** Currently selected language. */
    public String language;

    private PhotoMate photoMate;

    public MenuBuilder(PhotoMate photoMate, GuiCanvas canvas) {
        this.canvas = canvas;
        this.photoMate = photoMate;
        this.language = photoMate.language;
        init();
        // Set before selectRow, so if language is empty the row stays empty and getString returns
        // an empty string for every index.
        currentRow = new Vector();
        if (!language.equals("")) {
            selectRow(language);
        }
    }


    private void init() {

        languageCodes = new Vector();
        table = new Vector();

        canvas.languageItems = new Vector();
        for (int i = 0; i < UiStrings.strings[0].length; i++) {
            languageCodes.addElement(UiStrings.strings[0][i]);
            photoMate.advanceLoader();
        }
        table = buildTable();
        fillLanguageNames();
    }


    /**
     * Transposes the strings: row r collects strings[c][r] for every c, so entry 0 of each row is
     * the language code strings[0][r]. For example, with 3 languages and 40 string arrays the
     * result is 3 rows of 40 entries. Every strings[c] needs at least strings[0].length entries or
     * this throws.
     */
    private static Vector buildTable() {
        Vector result = new Vector();
        for (int r = 0; r < UiStrings.strings[0].length; r++) {
            result.addElement(new Vector());
        }
        for (int r = 0; r < UiStrings.strings[0].length; r++) {
            for (int c = 0; c < UiStrings.strings.length; c++) {
                ((Vector)result.elementAt(r)).addElement(UiStrings.strings[c][r]);
            }
        }
        return result;
    }


    private void fillLanguageNames() {
        for (int i = 0; i < table.size(); i++) {
            // One language name per table row comes from strings[37], so that array needs at least
            // strings[0].length entries.
            String name = UiStrings.strings[37][i];
            canvas.languageItems.addElement(name);
        }
    }


    /**
     * Codes longer than five characters lose their first character before the compare. If no code
     * matches, the loop ends with the last table row, so that language's strings are used; an
     * empty table leaves the new empty Vector as the row.
     */
    private void selectRow(String language) {
        Vector row = new Vector();

        for (int i = 0; i < table.size(); i++) {
            row = (Vector)table.elementAt(i);
            String code = (String)row.elementAt(0);
            if (code.length() > 5) {
                code = code.substring(1, code.length());
            }
            if (code.equals(language)) {
                break;
            }
        }

        currentRow = row;

    }


    /**
     * Returns a specific string.
     * 
     * @param index position of the string in the selected language row.
     * @return string specifies string.
     */
    public String getString(int index) {
        // Empty only when no row is selected; an index past the row's size makes elementAt throw.
        String string = "";
        if (currentRow.size() > 0) {
            string = (String)currentRow.elementAt(index);
        }
        return string;
    }


    /**
     * Refreshes the vectors in the menu.
     */
    public void refresh() {

        // Each vector is built anew, so the order of the addElement calls fixes each entry's
        // position; the empty first entry puts getString(1) at position 1 of buttonLabels.
        selectRow(language);

        canvas.buttonLabels = new Vector();

        // FIXME: see if the following can be replaced with a loop
        
        canvas.buttonLabels.addElement("");
        canvas.buttonLabels.addElement(getString(1));
        canvas.buttonLabels.addElement(getString(2));
        canvas.buttonLabels.addElement(getString(10));
        canvas.buttonLabels.addElement(getString(11));
        canvas.buttonLabels.addElement(getString(12));
        canvas.buttonLabels.addElement(getString(13));
        canvas.buttonLabels.addElement(getString(3));
        canvas.buttonLabels.addElement(getString(4));
        canvas.buttonLabels.addElement(getString(5));
        canvas.buttonLabels.addElement(getString(8));
        canvas.buttonLabels.addElement(getString(14));
        canvas.buttonLabels.addElement(getString(6));
        canvas.buttonLabels.addElement(getString(29));
        canvas.buttonLabels.addElement(getString(30));
        canvas.buttonLabels.addElement(getString(38));
        canvas.buttonLabels.addElement(getString(39));
        canvas.buttonLabels.addElement(getString(43));
        canvas.buttonLabels.addElement(getString(44));
        canvas.buttonLabels.addElement(getString(16));

        canvas.mainItems = new Vector();
        canvas.mainItems.addElement(getString(25));
        canvas.mainItems.addElement(getString(26) + "/" + getString(10));
        canvas.mainItems.addElement(getString(27));
        canvas.mainItems.addElement(getString(29));
        canvas.mainItems.addElement(getString(15));
        canvas.mainItems.addElement(getString(7));
        canvas.mainItems.addElement(getString(16));

        canvas.drawerItems = new Vector();
        canvas.drawerItems.addElement(getString(15));
        canvas.drawerItems.addElement(getString(7));
        canvas.drawerItems.addElement(getString(3));

        canvas.markItems = new Vector();
        canvas.markItems.addElement(getString(33));
        canvas.markItems.addElement(getString(34));
        canvas.markItems.addElement(getString(41));
        canvas.markItems.addElement(getString(42));
        canvas.markItems.addElement(getString(15));
        canvas.markItems.addElement(getString(7));
        canvas.markItems.addElement(getString(3));
        canvas.popupItems = new Vector();
        canvas.popupItems.addElement(getString(32));
        canvas.popupItems.addElement(getString(31));
        canvas.choiceItems = new Vector();
        canvas.choiceItems.addElement(getString(36));
        canvas.choiceItems.addElement(getString(31));

        canvas.mainText = getString(17);
        canvas.drawerText = getString(18);
        canvas.markText = getString(19);
    }
}
