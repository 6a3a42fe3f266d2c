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

        model.titles = new Vector();
        for (int i = 0; i < UiStrings.strings[0].length; i++) {
            labels.addElement(UiStrings.strings[0][i]);
            photoMate.hideLoader();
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
            model.titles.addElement(header);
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

        model.mainItems = new Vector();

        // FIXME: see if the following can be replaced with a loop
        
        model.mainItems.addElement("");
        model.mainItems.addElement(getString(1));
        model.mainItems.addElement(getString(2));
        model.mainItems.addElement(getString(10));
        model.mainItems.addElement(getString(11));
        model.mainItems.addElement(getString(12));
        model.mainItems.addElement(getString(13));
        model.mainItems.addElement(getString(3));
        model.mainItems.addElement(getString(4));
        model.mainItems.addElement(getString(5));
        model.mainItems.addElement(getString(8));
        model.mainItems.addElement(getString(14));
        model.mainItems.addElement(getString(6));
        model.mainItems.addElement(getString(29));
        model.mainItems.addElement(getString(30));
        model.mainItems.addElement(getString(38));
        model.mainItems.addElement(getString(39));
        model.mainItems.addElement(getString(43));
        model.mainItems.addElement(getString(44));
        model.mainItems.addElement(getString(16));

        model.optionLabels = new Vector();
        model.optionLabels.addElement(getString(25));
        // This label joins two strings with "/".
        model.optionLabels.addElement(getString(26) + "/" + getString(10));
        model.optionLabels.addElement(getString(27));
        model.optionLabels.addElement(getString(29));
        model.optionLabels.addElement(getString(15));
        model.optionLabels.addElement(getString(7));
        model.optionLabels.addElement(getString(16));

        model.toolbarLabels = new Vector();
        model.toolbarLabels.addElement(getString(15));
        model.toolbarLabels.addElement(getString(7));
        model.toolbarLabels.addElement(getString(3));

        model.shortcutLabels = new Vector();
        model.shortcutLabels.addElement(getString(33));
        model.shortcutLabels.addElement(getString(34));
        model.shortcutLabels.addElement(getString(41));
        model.shortcutLabels.addElement(getString(42));
        model.shortcutLabels.addElement(getString(15));
        model.shortcutLabels.addElement(getString(7));
        model.shortcutLabels.addElement(getString(3));
        model.leftKeyLabels = new Vector();
        model.leftKeyLabels.addElement(getString(32));
        model.leftKeyLabels.addElement(getString(31));
        model.rightKeyLabels = new Vector();
        model.rightKeyLabels.addElement(getString(36));
        model.rightKeyLabels.addElement(getString(31));

        model.leftLabel = getString(17);
        model.centerLabel = getString(18);
        model.rightLabel = getString(19);
    }
}
