package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A single-line multi-tap entry field. cursor is the index of the character just before the
 * insertion point, and -1 means before the first character. scrollOffset through endPosition is
 * the shown window.
 */
public class MultiTapTextField extends TextInput {
  /**
   * The index of the last character shown in the text box.
   */
  private int endPosition;

  /**
   * The width available for text data (i.e., the text width minus the key map label width).
   */
  private int visibleWidth;

  /**
   * The widest key map label width.
   */
  private int maxLabelWidth;

  /**
   * The index of the first character shown in the text box.
   */
  private int scrollOffset;

  /**
   * Indicates that a scrolling adjustment should occur ASAP the next time the field is painted;
   * used for setting cursor position once the text width is known.
   */
  private boolean needsScroll;

  /**
   * The direction of the deferred scrolling adjustment; only meaningful when
   * <code>needsScroll==true</code>.
   */
  private boolean scrollLeft;

  private int[] highlightColors = { 0xA8A8A8, 0xFFFFFF };
  private int[] focusColors;

  /**
   * The most recently pressed key.
   */
  private int lastKey;

  /**
   * Constructs a MultiTapTextField with the given configuration number and size.
   */
  public MultiTapTextField(int configNum, int numChars, int x, int y) {
    // Defaults to the LOWER_CASE, UPPER_CASE and DIGITS key maps, in that order. keyMapIndex 0
    // selects LOWER_CASE.
    this(configNum, new KeyMap[] {
                KeyMap.LOWER_CASE,
                KeyMap.UPPER_CASE,
                KeyMap.DIGITS}, numChars, x, y);
  }

  /**
   * Constructs a MultiTapTextField with the given configuration number, KeyMaps, and size.
   */
  public MultiTapTextField(int configNum, KeyMap[] keyMaps, int numChars, int x, int y) {
    super(x, y);

    this.keyMaps = keyMaps;
    textBuffer = new StringBuffer(numChars);
    capacity = numChars;
    setEditable(true);
    anchorX = x;
    // Stays -1 until the first paint. Until then, adjustScroll only records the request.
    visibleWidth = -1; // not yet known.
    shortLabel = null;
    maxLabelWidth = -1; // not yet computed.
    setEditing(false);
    this.configNum = configNum;
    reset();

    // When focused, the border uses configuration color 1 and white. When unfocused, it uses the
    // fixed grey pair.
    focusColors = new int[] {
            Constants.getColor(configNum, 1),
            0xFFFFFF
    };
  }

  /**
   * Sets whether the field is in focus and for which direction(s).
   */
  public final void setFocus(int focus) {
    super.setFocus(focus);

    // On focus, the cursor goes to the last shown character. The window is realigned on the next
    // paint, once the width is known.
    cursor = endPosition;
    scrollOffset = 0;
    needsScroll = true;
    scrollLeft = false;
  }

  protected final void reset() {
    super.reset();

    needsScroll = false;
    lastKey = -1;
    textBuffer = new StringBuffer(capacity);
    keyMapIndex = 0;
    // An empty field has cursor and endPosition at -1.
    cursor = -1;
    scrollOffset = 0;
    endPosition = -1;

  }

  /**
   * Appends a character to the current string.
   */
  protected final boolean appendChar(char c) {
    // Refuses the character when the field is at capacity and returns false.
    if (textBuffer.length() < capacity) {
      // Lets a quick repeat tap of the same key replace this character.
      canCycle = true;

      boolean rightAdjust = false;
      if (cursor == textBuffer.length() - 1) {
        textBuffer.append(c);
        endPosition++;
        cursor++;
        // cursor reaches 0 here only when the buffer was empty, so listeners hear about it only
        // for the first character.
        if (cursor == 0) {
          hasText = true;
          notifyHasText(hasText);
        }
      } else {
        // insert character after the cursor.
        if (cursor == endPosition) {
          endPosition++;
        } else {
          endPosition++;
          // Inserting before the last shown character pushes the tail, so the window is trimmed
          // from the end.
          rightAdjust = true;
        }
        // Inserts after the cursor. For example, "abc" with cursor 0 becomes "aXbc" with cursor 1.
        cursor++;
        textBuffer.insert(cursor, c);
      }

      adjustScroll(rightAdjust);
      return true;
    }
    return false;
  }

  private void adjustScroll(boolean forward) {
    // if we don't know the available width yet, then defer adjustment.
    if (visibleWidth == -1) {
      needsScroll = true;
      scrollLeft = forward;
      return;
    }

    needsScroll = false;

    // Widths are measured on the display text, so masked text is sized as asterisks.
    String text = getDisplayText(getText(), cursor);
    String textSubset;

    if (cursor > endPosition) {
      endPosition = cursor;
    } else if (endPosition >= text.length()) {
      endPosition = text.length() - 1;  // could be -1
    }

    if (scrollOffset <= -1) // just moved off an empty string
      scrollOffset = 0;

    // Allows 20 pixels less when the cursor sits on the last shown character.
    int visibleLabelWidth = (cursor == endPosition) ? (visibleWidth - 20) : visibleWidth;

    // shrink the shown range until it fits.
    textSubset = getDisplayText(getTextRange(scrollOffset, endPosition), cursor - scrollOffset);
    int width = Constants.inputFont.stringWidth(textSubset);

    // First trims the window until it fits: from the end when forward, otherwise from the start.
    if (forward) {
      while (width > visibleLabelWidth) {
        width -= Constants.inputFont.substringWidth(text, endPosition--, 1);
      }
    } else {
      while (width > visibleLabelWidth) {
        width -= Constants.inputFont.substringWidth(text, scrollOffset++, 1);
      }
    }

    // scroll back as much as possible.
    if (forward) {
      while (scrollOffset > 0) {
        int addWidth = Constants.inputFont.substringWidth(text, scrollOffset - 1, 1);
        if (width + addWidth <= visibleLabelWidth) {
          width += addWidth;
          scrollOffset--;
          continue;
        }
        break;
      }
    }
    // else scroll forward as much as possible.
    else {
      int lastChar = text.length() - 1;
      while (endPosition < lastChar) {
        int addWidth = Constants.inputFont.substringWidth(text, endPosition + 1, 1);
        if (width + addWidth <= visibleLabelWidth) {
          width += addWidth;
          endPosition++;
          continue;
        }
        break;
      }
    }
  }

  /**
   * Deletes a character at the current offset.
   */
  public boolean deleteChar() {
    // A cursor of -1 means there is nothing before the insertion point, so nothing is deleted.
    if (cursor >= 0) {
      showLastChar = false;
      textBuffer.deleteCharAt(cursor);
      cursor--;

      // Keeps the window start from passing the cursor after deletion.
      if (cursor < scrollOffset) {
        scrollOffset--;
      }
      adjustScroll(true);

      if (isEmpty()) {
        hasText = false;
        notifyHasText(hasText);
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Moves the cursor relative to its current position.
   */
  public final boolean moveCursor(int delta) {
    int newOffset = cursor + delta;
    // The cursor may range from -1 up to length - 1. Crossing a window edge scrolls by one
    // character.
    if (newOffset >= -1 && newOffset < textBuffer.length()) {
      cursor = newOffset;

      repaint();

      if (cursor <= scrollOffset) {
        scrollOffset--;
        adjustScroll(true);
      } else if (cursor > endPosition) {
        endPosition++;
        adjustScroll(false);
      }

      return true;
    }
    return false;
  }

  /**
   * Handles a key event.
   */
  protected final boolean handleKey(int keyCode) {
    int charCount = keyMaps[keyMapIndex].getCharCount(keyCode);
    // A key with no characters in the current map is not handled. It also does not touch lastKey
    // or the tap time.
    if (charCount == 0)
      return false;

    // capture old time stamp.
    long oldTime = lastKeyTime;

    // check the time stamp.
    lastKeyTime = System.currentTimeMillis();
    long interval = (lastKeyTime - oldTime);

    boolean handled = false;

    // if it's the same key as before, its group has more than one character,
    // and the times are within the repeating range, then replace the current
    // character with the next from the group.
    if (keyCode == lastKey &&
        keyMaps[keyMapIndex].getCharCount(keyCode) > 1 &&
        interval < MULTI_TAP_TIMEOUT) {
      // canCycle is false after an append was refused at capacity. This stops a repeat tap from
      // overwriting the last character.
      if (canCycle) {
        tapIndexes[keyCode] = (tapIndexes[keyCode] + 1) % keyMaps[keyMapIndex].getCharCount(keyCode);
        char next = keyMaps[keyMapIndex].getChar(keyCode, tapIndexes[keyCode]);
        handled = replaceChar(next);
      }
    } else if (textBuffer.length() < capacity) {
      // A different key, or a late tap, starts again from the group's first character.
      tapIndexes[keyCode] = 0;
      // append the default character from this group.
      handled = appendChar(keyMaps[keyMapIndex].getChar(keyCode, 0));
    } else
      canCycle = false;

    // Recorded even when the key was not handled, so the next tap still compares against it.
    lastKey = keyCode;

    // if the character was handled, show the cursor and the last typed character.
    if (handled) {
      showCursor = true;
      showLastChar = true;
    }
    return handled;
  }

  /**
   * Replaces the character at the cursor with the given one.
   */
  private boolean replaceChar(char c) {
    if (cursor < textBuffer.length()) {
      textBuffer.deleteCharAt(cursor);
      textBuffer.insert(cursor, c);
      if (cursor != endPosition) {
        endPosition++;
        adjustScroll(true);
      }
      return true;
    }
    return false;
  }

  /**
   * Sets the text of the field.
   */
  public final void setText(String text, boolean anchorTail) {
    reset();
    // Text longer than capacity is cut to its first capacity characters.
    int textLength = text.length() <= capacity ? text.length() : capacity;
    for (int i = 0; i < textLength; i++) {
      textBuffer.append(text.charAt(i));
    }

    // With the tail anchored, the cursor sits after the last character and the window keeps the
    // end visible. Otherwise, the cursor is before the first character and the window starts at 0.
    if (anchorTail) {
      cursor = textBuffer.length() - 1;
      endPosition = cursor;
    } else {
      cursor = -1;
      scrollOffset = 0;
      endPosition = textBuffer.length() - 1;
    }

    hasText = textBuffer.length() > 0;
    // Listeners are notified only while focused and editing.
    if (hasFocus && isEditing()) notifyHasText(hasText);

    adjustScroll(!anchorTail);
  }

  /**
   * Gets the preferred height as one line of text.
   */
  public int getPreferredHeight() {
    // One text line plus padding on both sides plus insets. For example, padding 2, insets 1 and
    // 1, and a 14-pixel font give 4+1+1+14 = 20.
    return (Constants.PADDING << 1) + insetTop + insetBottom + Constants.inputFont.getHeight();
  }

  /**
   * Gets the string representation of this character entry field to print to the screen.
   * For masked strings, each character will appear as the asterisk character,
   * except the character at the cursor while the last typed character is shown.
   */
  private String getDisplayText(String text, int displayCursorPosition) {
    // The empty check looks at the whole buffer, not at the text argument. displayCursorPosition
    // is relative to the text passed in.
    if (isEmpty()) {
      return "";
    } else if (isMasked()) {
      String displayText = "";

      // mask the text except for the last character typed.
      int length = text.length();
      for (int i = 0; i < length; i++) {
        if (i == displayCursorPosition && hasFocus && showLastChar)
          displayText += text.charAt(displayCursorPosition);
        else
          displayText += "*";
      }

      return displayText;
    } else {
      return text;
    }
  }

  /**
   * Returns the leading part of the text that fits in the given width.
   */
  private String fitText(int maxWidth) {
    // Used when not editing. It returns the leading characters that fit, with no scrolling.
    String fitted = "";
    String text = getText();
    int width = 0;
    for (int i = 0; i < textBuffer.length(); i++) {
      int charWidth = Constants.inputFont.substringWidth(text, i, 1);
      if (width + charWidth > maxWidth) {
        return fitted;
      }
      fitted += text.charAt(i);
      width += charWidth;
    }
    return fitted;
  }

  /**
   * Draws the border, label, etc on the given graphics object.
   */
  public final void paint(Graphics g, int pass) {
    // in pass 2, toggle the cursor blink.
    if (pass == 2) {
      // Pass 2 toggles the blink. The cursor is never shown under T9, when unfocused, or when not
      // editing.
      showCursor = (!showCursor && isEditing() && hasFocus && !isT9());
    }

    // make sure field redrawn periodically.
    ScreenManager.getInstance().queueDraw(500, this, 2);

    g.setFont(Constants.inputFont);

    // get the widest key map label width if necessary.
    if (maxLabelWidth == -1) {
      int maxWidth = Constants.inputFont.stringWidth(keyMaps[0].label);

      for (int i = 0, len = keyMaps.length; i < len; i++) {
        KeyMap keyMap = keyMaps[i];
        int comparisonLabelWidth = Constants.inputFont.stringWidth(keyMap.label);
        if (comparisonLabelWidth > maxWidth)
          maxWidth = comparisonLabelWidth;
      }

      maxLabelWidth = maxWidth;
    }

    // adjust rendering top-left points based on border size, label width, etc
    int topX = itemX + insetLeft;
    int topY = itemY + insetTop;
    int frameWidth = itemWidth - insetLeft - insetRight;
    int frameHeight = Constants.inputFont.getHeight() + (Constants.PADDING << 1);

    // A margin of 1.5 × PADDING. For example, with PADDING 4 it is 6 pixels, taken from each side
    // of the text width.
    int textMargin = Constants.PADDING + Constants.PADDING / 2;
    int textLeft = topX + textMargin - itemX;

    int textWidth = itemWidth - textLeft * 2;

    // available text width is the text width minus the key map label width.
    visibleWidth = textWidth - maxLabelWidth - Constants.PADDING;

    if (needsScroll) {
      adjustScroll(scrollLeft);
      // If the deferred adjustment still leaves the cursor outside the window, the window is
      // adjusted in the other direction.
      if (cursor < scrollOffset || cursor > endPosition)
        adjustScroll(!scrollLeft);
    }

    // draw a field border.
    Borders.draw(g, topX, topY, frameWidth, frameHeight, 3,
            hasFocus ? 3 : 1,
            hasFocus ? focusColors : highlightColors);

    // draw the key map label at the top right.
    if (hasFocus && isEditing()) {
      String label = isT9() ? "T9" : keyMaps[keyMapIndex].label;
      // Centres the label within the widest label's column, which is right-aligned.
      int labelOffset = (maxLabelWidth - Constants.inputFont.stringWidth(label)) / 2;
      g.setColor(0xC0C0C0);
      g.drawString(label, itemX + itemWidth - textLeft - labelOffset, itemY + insetTop + Constants.PADDING + Constants.fontOffset, Graphics.TOP | Graphics.RIGHT);
    }

    // draw the text.
    g.setColor(0);
    saveClip(g);
    g.clipRect(topX + Constants.PADDING, topY + Constants.PADDING, frameWidth - (Constants.PADDING << 1), frameHeight - (Constants.PADDING << 1));
    long lastTypedTime = System.currentTimeMillis() - lastKeyTime;
    // A masked character stays readable for 1.5 s after the last key.
    if (hasFocus && isMasked() && showLastChar && lastTypedTime > 1500)
      showLastChar = false;

    String text;
    // A masked field that is not being edited always shows ten asterisks, whatever its length. An
    // unmasked field that is not being edited shows only the leading part that fits.
    if (isEditing() || !isMasked() || isEmpty())
      text = !isEditing() ? fitText(textWidth) : getDisplayText(getTextRange(scrollOffset, endPosition), cursor - scrollOffset);
    else
      text = "**********";
    g.drawString(text, itemX + textLeft, itemY + insetTop + Constants.PADDING + Constants.fontOffset, Graphics.TOP | Graphics.LEFT);

    // if we are showing the cursor, print the cursor line.
    if (hasFocus && isEditing() && showCursor) {
      String subText = getDisplayText(getTextRange(scrollOffset, cursor), cursor - scrollOffset);
      int graphicsCursorX = itemX + textLeft + g.getFont().stringWidth(subText);
      int graphicsCursorY = itemY + insetTop + Constants.PADDING;

      g.drawLine(graphicsCursorX, graphicsCursorY, graphicsCursorX, graphicsCursorY + Constants.inputFont.getHeight());
    }

    // restore the clip.
    restoreClip(g);
  }

  public boolean handleKeyRepeated(int keyCode) {
    // Repeats are ignored for any key other than the one held down.
    if (keyCode != pressedKey) {
      Log.log("Emulator error: keyRepeated bug", 16);
      return false;
    }
    if (isEditing()) {
      // holding a number key repeats its tap cycle; stop as soon as a digit is reached.
      if (keyCode >= 48 && keyCode <= 57 && !isT9())
        for (int i = 0; i < keyMaps[keyMapIndex].getCharCount(keyCode); i++) {
          if (textBuffer.charAt(cursor) >= '0' && textBuffer.charAt(cursor) <= '9')
            return true;

          // Resets the tap time so each replayed press counts as a quick repeat and cycles the
          // group.
          lastKeyTime = System.currentTimeMillis();
          handleKeyPress(keyCode);
        }
      else
        return handleKeyPress(keyCode);
    }
    return false;
  }
}
