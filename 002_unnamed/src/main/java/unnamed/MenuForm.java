/*
 * Shows an information screen whose title and label/value entries are chosen by the mode and flags
 * of a MenuState, and paints them as one scrolling column. onStart must run before refresh or
 * paint, because it creates the title and slot blocks that both use. refresh rebuilds the content
 * only when the mode or flags differ from the last rebuild, then measures line wrapping.
 * paintContent then stacks each entry's label over its value. The extra help command opens view
 * 211, and it is only added when that view has main text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuForm extends BaseScreen
  {
    /**
     * Drawn first in paintContent with the label font; some modes leave it empty.
     */
    private TextBlock title;
    /**
     * Parallel to labelSlots: index k of both arrays forms one entry, and only the first slotCount
     * indexes are drawn or measured.
     */
    private TextBlock[] valueSlots;
    private TextBlock[] labelSlots;
    /**
     * Set back to zero on every rebuild, so stale blocks past it are ignored rather than deleted.
     */
    private int slotCount;
    private MenuState menuState;
    private MenuItem helpCommand;
    /**
     * Mode and flags of the last rebuild; refresh compares against them. Both start at 0, so a
     * state with mode 0 and flags 0 is never rebuilt, which matches no case in the switch anyway.
     */
    private int lastMode;
    private int lastFlags;
    private FontSet labelFont;
    private FontSet valueFont;
    /**
     * Passed to Strings.getLabel for entries added with withSeparator true.
     */
    private String separator;

    public MenuForm(int viewId, BaseScreen3 state)
    {
        super(viewId, Strings.get(547));
        this.separator = ":";
        // The state must be a MenuState or this cast throws ClassCastException.
        this.menuState = (MenuState)state;
        this.slotCount = 0;
        this.lastMode = 0;
        this.lastFlags = 0;
        this.labelFont = AppSettings.primaryFont;
        this.valueFont = AppSettings.secondaryFont;
    }

    public final void onStart()
    {
        super.onStart();
        resetLayout();
        this.title = new TextBlock(null, 4);
        // Five entries are allocated up front; addEntry grows both arrays when a mode needs more,
        // as mode 100 does.
        this.labelSlots = new TextBlock[5];
        this.valueSlots = new TextBlock[5];
        for (int i = 0; i < 5; ++ i)
          {
            this.labelSlots[i] = new TextBlock(null, 4);
            this.valueSlots[i] = new TextBlock(null, 8);
          }
        this.helpCommand = new MenuItem((short) 398);
        // The help of the help screens is the server's; without one it is not offered.
        if (((DetailScreen)this.app.getView(211)).mainText != null)
            addCommand(this.helpCommand);
        addSoftKey(6);
        addSoftKey(0);
    }

    public final void refresh()
    {
        // Layout is reset on every refresh, even when the content below is kept.
        resetLayout();
        int mode = this.menuState.mode;
        int flags = this.menuState.flags;
        int screenId = mode;
        MenuForm menu = this;
        // Skips the rebuild and re-measure when neither mode nor flags changed since the last
        // call.
        if (this.lastMode != screenId || menu.lastFlags != flags)
          {
            MenuForm other = menu;
            menu.title.setContent(null, false);
            // Only value blocks are cleared here; label blocks are overwritten by addEntry, and
            // slotCount of zero hides any that are left.
            for (int j = 0; j < other.valueSlots.length; ++ j)
                other.valueSlots[j].setContent(null, false);
            other.slotCount = 0;
            // A mode with no case below ends with an empty title and no entries.
            switch (screenId)
              {
                // Seven entries: the first five fill the preallocated slots, the sixth grows the
                // arrays to seven, and the seventh fits.
                case 100: // '\u0064'
                    {
                        MenuForm target = menu;
                        menu.addEntry((short) 554, false, (short) 555);
                        target.addEntry((short) 556, false, (short) 557);
                        target.addEntry((short) 444, true, (short) 550);
                        target.addEntry((short) 453, true, (short) 552);
                        target.addEntry((short) 442, true, (short) 549);
                        target.addEntry((short) 445, true, (short) 551);
                        target.addEntry((short) 481, true, (short)  553);
                        break;
                    }
                case 300: // '\u012C'
                    {
                        MenuForm target = menu;
                        menu.title.setText(Strings.get(576));
                        target.addEntry((short) 228, true, (short) 579);
                        target.addEntry((short) 229, true, (short) 577);
                        target.addEntry((short) 368, true, (short) 580);
                        target.addEntry((short) 346, true, (short) 578);
                        target.addEntry((short) 581, false, (short) 582);
                        break;
                    }
                case 499: // '\u01F3'
                    {
                        MenuForm target = menu;
                        menu.title.setChars(Strings.getChars(583));
                        target.addEntry((short) 473, true, (short) 584);
                        break;
                    }
                case 600: // '\u0258'
                    {
                        MenuForm target = menu;
                        menu.title.setContent(Strings.getChars(572), false);
                        target.addEntry((short) 452, true, (short) 574);
                        target.addEntry((short) 453, true, (short) 614);
                        target.addEntry((short) 454, true, (short) 575);
                        target.addEntry((short) 445, true, (short) 573);
                        break;
                    }
                case 601: // '\u0259'
                    {
                        MenuForm target = menu;
                        menu.title.setChars(Strings.getChars(559));
                        target.addEntry((short) 202, true, (short) 560);
                        target.addEntry((short) 203, true, (short) 563);
                        target.addEntry((short) 206, true, (short) 565);
                        target.addEntry((short) 208, true, (short) 562);
                        target.addEntry((short) 201, true, (short) 564);
                        target.addEntry((short) 558, false, (short) 561);
                        break;
                    }
                case 602: // '\u025A'
                    {
                        MenuForm target = menu;
                        menu.title.setChars(Strings.getChars(587));
                        target.addEntry((short) 364, true, (short) 590);
                        target.addEntry((short) 347, true, (short) 591);
                        break;
                    }
                case 610: // '\u0262'
                    {
                        MenuForm target = menu;
                        menu.title.setContent(Strings.getChars(615), false);
                        target.addEntry((short) 196, true, (short) 616);
                        target.addEntry((short) 195, false, (short) 617);
                        target.addEntry((short) 194, false, (short) 618);
                        target.addEntry((short) 358, true, (short) 619);
                        break;
                    }
                case 650: // '\u028A'
                    {
                        // Entries depend on the flag bits. Bit 2 adds four entries, and bit 1 adds
                        // one more, plus two when bit 2 is also set. For example, flags 3 gives 4
                        // + 1 + 2 = 7 entries, flags 1 gives one, and flags 0 gives the title
                        // only.
                        int bits = flags;
                        MenuForm target = menu;
                        menu.title.setContent(Strings.getChars(566), false);
                        if ((bits & 2) != 0)
                          {
                            target.addEntry((short) 435, true, (short) 612);
                            // Unlike the other entries, this label id comes from Flags at rebuild
                            // time.
                            target.addEntry(Flags.labelId(), true, (short) 613);
                            target.addEntry((short) 347, true, (short) 568);
                            target.addEntry((short) 364, true, (short) 571);
                          }
                        if ((bits & 1) != 0)
                          {
                            target.addEntry((short) 355, true, (short) 567);
                            if ((bits & 2) != 0)
                              {
                                target.addEntry((short) 356, true, (short)  570);
                                target.addEntry((short) 357, true, (short) 569);
                              }
                          }
                        break;
                    }
                case 651: // '\u028B'
                    {
                        MenuForm target = menu;
                        menu.title.setChars(Strings.getChars(592));
                        target.addEntry((short) 197, true, (short) 593);
                        target.addEntry((short) 199, true, (short) 594);
                        break;
                    }
                case 910: // '\u038E'
                    {
                        MenuForm target = menu;
                        // A label id of -1 makes addEntry use an empty label, so only value text
                        // 602 shows under an empty title.
                        menu.title.setText("");
                        target.addEntry((short) -1, false, (short) 602);
                        break;
                    }
              }
            MenuForm target = menu;
            // All blocks are measured against the screen height less 26 (18 + 8). Labels and the
            // title use the label font with 10, and values use the value font with 30.
            int y = menu.height - 18 - 8;
            DisplayHelper.countWrappedLines(menu.title, menu.labelFont, 10, y);
            for (int k = 0; k < menu.slotCount; ++ k)
              {
                DisplayHelper.countWrappedLines(menu.labelSlots[k], menu.labelFont, 10, y);
                DisplayHelper.countWrappedLines(menu.valueSlots[k], menu.valueFont, 30, y);
              }
            // Recording these after the rebuild lets the next refresh with the same state return
            // without work.
            menu.lastMode = screenId;
            menu.lastFlags = flags;
          }
    }

    /**
     * Fills the next free slot pair, growing the arrays when full. Either id may be -1 for empty
     * text. Value text has "<app_name>" replaced by the configured app name, and label text gets
     * the separator appended when withSeparator is true.
     */
    private void addEntry(short labelId, boolean withSeparator, short valueId)
    {
        char[] valueText = valueId != -1 ? Strings.getReplaced(valueId, "<app_name>", AppSettings.appName) : "".toCharArray();
        char[] labelText = labelId != -1 ? withSeparator ? Strings.getLabel(labelId, this.separator) : Strings.getChars(labelId) : "".toCharArray();
        // Growth is checked on valueSlots but filled up to labelSlots.length. This works only
        // because both arrays are always replaced together with the same length.
        if (this.slotCount >= this.valueSlots.length)
          {
            // The old length is read before replacement, so the loop below creates blocks only for
            // the new tail. For example, with slotCount 5 and length 5 the arrays become length 7,
            // and indexes 5 and 6 get new blocks.
            int length = this.labelSlots.length;
            TextBlock[] newLabels = new TextBlock[this.slotCount + 2];
            System.arraycopy(this.labelSlots, 0, newLabels, 0, this.slotCount);
            this.labelSlots = newLabels;
            TextBlock[] newValues = new TextBlock[this.slotCount + 2];
            System.arraycopy(this.valueSlots, 0, newValues, 0, this.slotCount);
            this.valueSlots = newValues;
            for (int i = length; i < this.labelSlots.length; ++ i)
              {
                this.labelSlots[i] = new TextBlock(null, 4);
                this.valueSlots[i] = new TextBlock(null, 8);
              }
          }
        this.labelSlots[this.slotCount].setContent(labelText, false);
        this.valueSlots[this.slotCount].setContent(valueText, false);
        ++ this.slotCount;
    }

    /**
     * Draws the title, then each entry's label and value, with drawText returning the next y. When
     * beginPaint returns false nothing is drawn and finishPaint receives 0.
     */
    protected final void paintContent(Graphics graphics)
    {
        int result = 0;
        if (super.beginPaint(graphics))
          {
            graphics.setColor(this.textColor);
            int y = super.drawText(this.title, this.labelFont, 4, 0, this.labelFont.lineHeight);
            for (int k = 0; k < this.slotCount; ++ k)
              {
                TextBlock labelSlot;
                // Entries with empty text take no vertical space.
                if ((labelSlot = this.labelSlots[k]).hasText())
                    y = super.drawText(labelSlot, this.labelFont, 4, y, this.labelFont.lineHeight);
                TextBlock valueSlot;
                if ((valueSlot = this.valueSlots[k]).hasText())
                    y = super.drawText(valueSlot, this.valueFont, 4, y, this.valueFont.lineHeight);
                // Half a value line separates entries but is not added after the last one. For
                // example, with a value line height of 16, each gap is 8.
                if (k < this.slotCount - 1)
                    y += this.valueFont.lineHeight / 2;
              }
            // The content height passed to finishPaint includes another half value line of bottom
            // margin.
            result = y + this.valueFont.lineHeight / 2;
          }
        super.finishPaint(graphics, result);
    }

    public final void onCommand(MenuItem item)
    {
        // The help command shows view 211 through the app queue after calling disableCancel(false)
        // on it; every other command goes to the base screen.
        if (item == this.helpCommand)
          {
            DetailScreen startup;
            (startup = (DetailScreen)this.app.getView(211)).disableCancel(false);
            this.app.enqueueWithView(203, startup);
          }
        else
          {
            super.onCommand(item);
          }
    }
}
