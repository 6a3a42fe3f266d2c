package com.sonyericsson.photomate;

import java.util.Vector;

/**
 * 
 * Creates the interface with the language specified.
 * 
 */

public final class MenuBuilder {
    private GuiCanvas model;
    public Vector labels;
    private Vector table;
    private Vector currentRow;
    /** Currently selected language. */
    public String language;

    private PhotoMate photoMate;

    /**
     * init() must run before selectRow(), which searches the table it builds. The language must be
     * non-null. An empty language leaves currentRow empty, so getString() returns "".
     */
    public MenuBuilder(PhotoMate photoMate, GuiCanvas model) {
        this.model = model;
        this.photoMate = photoMate;
        this.language = photoMate.language;
        init();
        currentRow = new Vector();
        if (!language.equals("")) {
            selectRow(language);
        }
    }


    private void init() {

        labels = new Vector();
        table = new Vector();

        model.languageItems = new Vector();
        for (int i = 0; i < UiStrings.strings[0].length; i++) {
            labels.addElement(UiStrings.strings[0][i]);
            photoMate.advanceLoader();
        }
        table = buildTable();
        fillTitles();
    }


    /**
     * Transposes UiStrings.strings: row r holds strings[c][r] for every c, so strings[2][1] ends
     * up at position 2 of row 1. Every strings[c] must be at least as long as strings[0].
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


    private void fillTitles() {
        for (int i = 0; i < table.size(); i++) {
            // One title per table row comes from strings[37], so that array needs at least
            // strings[0].length entries.
            String header = UiStrings.strings[37][i];
            model.languageItems.addElement(header);
        }
    }


    private void selectRow(String language) {
        Vector row = new Vector();

        for (int i = 0; i < table.size(); i++) {
            row = (Vector)table.elementAt(i);
            String code = (String)row.elementAt(0);
            // Codes longer than five characters lose their first character before comparing.
            if (code.length() > 5) {
                code = code.substring(1, code.length());
            }
            if (code.equals(language)) {
                break;
            }
        }

        // With no match, the last row of the table stays selected; only an empty table leaves an
        // empty row.
        currentRow = row;

    }


    /**
     * Returns a specific string.
     * 
     * @param index position of the string in the selected language row.
     * @return string specifies string.
     */
    public String getString(int index) {
        String string = "";
        // Only an empty selected row yields ""; otherwise index must be below the row size.
        if (currentRow.size() > 0) {
            string = (String)currentRow.elementAt(index);
        }
        return string;
    }


    /**
     * Refreshes the vectors in the menu.
     */
    public void refresh() {

        selectRow(language);

        model.buttonLabels = new Vector();

        // FIXME: see if the following can be replaced with a loop
        
        model.buttonLabels.addElement("");
        model.buttonLabels.addElement(getString(1));
        model.buttonLabels.addElement(getString(2));
        model.buttonLabels.addElement(getString(10));
        model.buttonLabels.addElement(getString(11));
        model.buttonLabels.addElement(getString(12));
        model.buttonLabels.addElement(getString(13));
        model.buttonLabels.addElement(getString(3));
        model.buttonLabels.addElement(getString(4));
        model.buttonLabels.addElement(getString(5));
        model.buttonLabels.addElement(getString(8));
        model.buttonLabels.addElement(getString(14));
        model.buttonLabels.addElement(getString(6));
        model.buttonLabels.addElement(getString(29));
        model.buttonLabels.addElement(getString(30));
        model.buttonLabels.addElement(getString(38));
        model.buttonLabels.addElement(getString(39));
        model.buttonLabels.addElement(getString(43));
        model.buttonLabels.addElement(getString(44));
        model.buttonLabels.addElement(getString(16));

        model.mainItems = new Vector();
        model.mainItems.addElement(getString(25));
        // This label joins two strings with "/".
        model.mainItems.addElement(getString(26) + "/" + getString(10));
        model.mainItems.addElement(getString(27));
        model.mainItems.addElement(getString(29));
        model.mainItems.addElement(getString(15));
        model.mainItems.addElement(getString(7));
        model.mainItems.addElement(getString(16));

        model.drawerItems = new Vector();
        model.drawerItems.addElement(getString(15));
        model.drawerItems.addElement(getString(7));
        model.drawerItems.addElement(getString(3));

        model.markItems = new Vector();
        model.markItems.addElement(getString(33));
        model.markItems.addElement(getString(34));
        model.markItems.addElement(getString(41));
        model.markItems.addElement(getString(42));
        model.markItems.addElement(getString(15));
        model.markItems.addElement(getString(7));
        model.markItems.addElement(getString(3));
        model.popupItems = new Vector();
        model.popupItems.addElement(getString(32));
        model.popupItems.addElement(getString(31));
        model.choiceItems = new Vector();
        model.choiceItems.addElement(getString(36));
        model.choiceItems.addElement(getString(31));

        model.mainText = getString(17);
        model.drawerText = getString(18);
        model.markText = getString(19);
    }
}
