/*
 * Static display helpers that draw frames and arrows on a Graphics, wrap and transform text, and
 * format distances, speeds, times, compass points and coordinates into char arrays. setStates
 * records the current and previous charsets and pushes derived flags into Tuning and TextLayout.
 * filterChar and matchesChars read that state, and so do the wrap and transform calls. The
 * formatters build text in one shared StringBuffer and take labels and units from TextResources.
 * setStates must run before any method that reads current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DisplayHelper {
    /**
     * Passed as the separator set to every TextLayout.wrap call in this class, together with
     * lineBreaks.
     */
    private static char[] separators = 
    {
        ',', ':', ';', '/', '\\'
    };
    private static char[] lineBreaks = 
    {
        '\n', '\r'
    };
    /**
     * Returned as is for missing or negative values, so every caller gets this one shared array;
     * writing into a result would change later results.
     */
    public static final char[] dashes = 
    {
        '-', '-'
    };
    /**
     * Returned by formatTime for any negative time, always the same shared instance.
     */
    public static final char[] blankTime = 
    {
        '-', '-', ':', '-', '-'
    };
    /**
     * Set only by setStates; filterChar and matchesChars dereference current, so setStates must be
     * called before them.
     */
    private static DefaultCharset current;
    private static DefaultCharset previous;
    /**
     * False only when the current charset is standard and the previous one is absent or standard;
     * gates the in-place transform in loadResource and decodeText.
     */
    private static boolean compressEnabled;
    /**
     * Imperial limits in yards: 176 is a tenth of a mile, 880 half a mile and 176000 one hundred
     * miles; formatNumber changes display form at 880 and 176000.
     */
    private static final int yardsPerTenthMile = 176;
    private static final int lowThreshold = 880;
    private static final int yardsPerMile = 1760;
    private static final int highThreshold = 176000;
    // meters in 10000 yards
    private static final int metersPerUnit = 3048 * 3;
    /**
     * Scratch buffer shared by the formatters; each resets it with setLength(0) and copies the
     * text out before returning, so results stay valid after later calls.
     */
    private static StringBuffer buffer = new StringBuffer();
    /**
     * Reused block for formatResourceText and formatText; each call overwrites the layout left by
     * the one before.
     */
    private static TextBlock textBuffer = new TextBlock();

    /**
     * dualCharset is true only when both charsets are non-null and different objects; identity is
     * compared, not content.
     */
    public static final void setStates(DefaultCharset cur, DefaultCharset prev) {
        previous = prev;
        current = cur;
        if ((cur.standard) && ((prev == null) || (prev.standard))) {
            compressEnabled = false;
        } else {
            compressEnabled = true;
        }
        Tuning.primaryStandard = cur.standard;
        Tuning.compressEnabled = compressEnabled;
        Tuning.dualCharset =
                ((cur != null) && (prev != null) && (cur != prev))
                ? true
                : false;
        TextLayout.configure(cur, prev, Tuning.primaryStandard, compressEnabled);
    }

    /**
     * Returns null when curPrev is false and no previous charset is set.
     */
    public static final String getLabel(boolean curPrev) {
        String s = null;
        if (curPrev) {
            s = current.label;
        } else if (previous != null) {
            s = previous.label;
        }
        return s;
    }

    /**
     * Maps num through current.mapChar with y and keeps the result only if it lies in one of the
     * current charset's two inclusive ranges; anything else returns 0, so 0 means rejected.
     */
    public static final int filterChar(int num, int x, int y, boolean curPrev) {
        int i = current.mapChar(num, y, false);
        char c = (char) i;
        if (((c >= current.firstRangeStart) && (c <= current.firstRangeEnd))
                || ((c >= current.secondRangeStart) && (c <= current.secondRangeEnd))) {
            return i;
        }
        return 0;
    }

    public static final boolean matchesChars(char first, char second) {
        return current.matches(first, second);
    }

    /**
     * opacity 0 to 255 weights c1 and the rest weights c2, per channel, then each sum is divided
     * by 256: opacity 128 with 0xFF0000 and 0x0000FF gives r 32640 and b 32385, so 0x7F007E.
     */
    public static final int blendColor(int opacity, int c1, int c2) {
        int r = opacity * ((c1 >> 16) & 0xFF);
        int g = opacity * ((c1 >> 8) & 0xFF);
        int b = opacity * (c1 & 0xFF);
        opacity = 0xFF - opacity;
        r += opacity * ((c2 >> 16) & 0xFF);
        g += opacity * ((c2 >> 8) & 0xFF);
        b += opacity * (c2 & 0xFF);
        return ((r >> 8) << 16) | ((g >> 8) << 8) | (b >> 8);
    }

    public static final Image createSolidImage(int width, int height, int rgb,
            int alpha) {
        // Alpha goes in the top byte and the top byte of rgb is masked off; createRGBImage with
        // processAlpha true keeps that alpha. 100 by 20 allocates 2000 ints.
        rgb = ((alpha & 0xFF) << 24) | (rgb & 0xFFFFFF);
        int[] data = new int[width * height];
        for (int i = 0, l = data.length; i < l; ++i) {
            data[i] = rgb;
        }
        return Image.createRGBImage(data, width, height, true);
    }

    public static final void drawFrame(Graphics g, int x, int y, int w, int h,
            int style, int fg) {
        drawFrameStyled(g, x, y, w, h, style, fg, 0xFF000000, 0xFF000000, true);
    }

    public static final void drawFrameOpt(Graphics g, int x, int y, int w,
            int h, int style, int fg, boolean invert) {
        drawFrameStyled(g, x, y, w, h, style, fg, 0xFF000000, 0xFF000000, invert);
    }

    public static final void drawFrameColors(Graphics g, int x, int y, int w,
            int h, int variant, int fg, int color1, int color2) {
        drawFrameStyled(g, x, y, w, h, variant, fg, color1, color2, true);
    }

    /**
     * w and h are right and bottom coordinates, not sizes, as variant 3's drawRect width w - x - 6
     * shows. 0xFF000000 marks no color: an override equal to it falls back to the built-in shade,
     * and a final color equal to it skips the outline.
     */
    private static void drawFrameStyled(Graphics g, int x, int y, int w, int h,
            int variant, int fg, int color1, int color2, boolean normal) {
        int color = 0xFF000000;
        // Variant 3 sets nothing here, so it draws no outline, only its bevel below.
        switch (variant) {
        case 0:
            color = 0x2B3B41;
            break;
        case 1:
            color = 0x88BB09;
            break;
        case 2:
        case 4:
            if (variant == 2) {
                color = fg > 0 ? 0x88BB09 : 0xFFFFFF;
            } else {
                color = 0x666666;
            }
            if (fg > 0) {
                color = (color2 == 0xFF000000) ? color : color2;
            } else {
                color = (color1 == 0xFF000000) ? color : color1;
            }
            // With normal false and both overrides left at the marker, color differs from color2
            // and so becomes color2, the marker itself, and the outline is skipped.
            if (!normal) {
                color = (color == color2) ? color1 : color2;
            }
            break;
        }
        // Four edges, each two pixels short of the corners, leaving the corners open for the
        // pixels the variants draw next.
        if (color != 0xFF000000) {
            g.setColor(color);
            g.drawLine(x, y + 2, x, h - 2);
            g.drawLine(w, y + 2, w, h - 2);
            g.drawLine(x + 2, y, w - 2, y);
            g.drawLine(x + 2, h, w - 2, h);
        }
        switch (variant) {
        // Single pixels close the corners diagonally; fg above zero adds a two-line shade on the
        // top and right, fg below zero a shade on the top, bottom and left, fg zero neither.
        case 0:
            g.drawLine(x + 1, y + 1, x + 1, y + 1);
            g.drawLine(w - 1, y + 1, w - 1, y + 1);
            g.drawLine(x + 1, h - 1, x + 1, h - 1);
            g.drawLine(w - 1, h - 1, w - 1, h - 1);
            if (fg > 0) {
                g.setColor(0x8F9697);
                g.drawLine(x + 2, y + 1, w - 2, y + 1);
                g.drawLine(x + 1, y + 2, w - 1, y + 2);
                g.drawLine(w - 1, y + 2, w - 1, h - 1);
                g.drawLine(w - 2, y + 2, w - 2, h - 1);
            } else if (fg < 0) {
                g.setColor(0x8F9697);
                g.drawLine(x + 2, y + 1, w - 1, y + 1);
                g.drawLine(x + 2, h - 1, w - 1, h - 1);
                g.drawLine(x + 1, y + 2, x + 1, h - 2);
                g.drawLine(x + 2, y + 2, x + 2, y + 2);
                g.drawLine(x + 2, h - 2, x + 2, h - 2);
            }
            break;
        case 1:
            break;
        // Bottom edge and rounded lower corners in the shadow shade, 0x666666 unless overridden,
        // with the same swap as above when normal is false.
        case 2:
            if (fg > 0) {
                color = (color2 == 0xFF000000) ? 0x666666 : color2;
            } else {
                color = (color1 == 0xFF000000) ? 0x666666 : color1;
            }
            if (!normal) {
                color = (color == color2) ? color1 : color2;
            }
            g.setColor(color);
            g.drawLine(x + 3, h, w - 3, h);
            g.drawLine(w, h - 2, w, h - 2);
            g.drawLine(w - 1, h - 1, w - 1, h - 1);
            g.drawLine(w - 2, h, w - 2, h);
            g.drawLine(x, h - 2, x, h - 2);
            g.drawLine(x + 1, h - 1, x + 1, h - 1);
            g.drawLine(x + 2, h, x + 2, h);
            break;
        // Inset rectangle and white inner lines first, then color1 or a default picked by fg above
        // 1, then a fixed outer outline; later lines paint over earlier ones where they cross.
        case 3:
            g.setColor(0xDEE6E9);
            g.drawRect(x + 3, y + 3, w - x - 6, h - y - 6);
            g.setColor(0xFFFFFF);
            g.drawLine(x + 3, h - 1, w - 3, h - 1);
            g.drawLine(x + 3, h - 2, w - 2, h - 2);
            g.drawLine(w - 1, y + 3, w - 1, h - 3);
            g.drawLine(w - 2, y + 2, w - 2, h - 2);
            if (fg > 1) {
                color = (color1 == 0xFF000000) ? 0x8C8F8F : color1;
            } else {
                color = (color1 == 0xFF000000) ? 0xB5BABC : color1;
            }
            g.setColor(color);
            g.drawLine(x + 1, y + 2, x + 1, h - 1);
            g.drawLine(x + 2, y + 2, x + 2, h - 1);
            g.drawLine(w - 1, y + 3, w - 1, h - 3);
            g.drawLine(x + 2, y + 1, w - 2, y + 1);
            g.drawLine(x + 2, y + 2, w - 1, y + 2);
            g.drawLine(x + 2, h, w - 3, h);
            g.drawLine(w - 2, h - 1, w - 2, h - 1);
            g.drawLine(w - 1, h - 2, w - 1, h - 2);
            g.setColor(0x8C8F8F);
            g.drawLine(x, y + 2, x, h - 2);
            g.drawLine(x + 2, y, w - 3, y);
            g.drawLine(w - 2, y + 1, w - 2, y + 1);
            g.drawLine(w - 1, y + 2, w - 1, y + 2);
            g.drawLine(x + 1, y + 1, x + 1, y + 1);
            break;
        // Rounds all four corners, then repeats the bottom edge and lower corners one pixel lower,
        // so this variant reaches h + 1.
        case 4:
            if (fg > 0) {
                color = (color2 == 0xFF000000) ? 0x666666 : color2;
            } else {
                color = (color1 == 0xFF000000) ? 0x666666 : color1;
            }
            if (!normal) {
                color = (color == color2) ? color1 : color2;
            }
            g.setColor(color);
            g.drawLine(w, h - 2, w, h - 2);
            g.drawLine(w - 1, h - 1, w - 1, h - 1);
            g.drawLine(w - 2, h, w - 2, h);
            g.drawLine(x, h - 2, x, h - 2);
            g.drawLine(x + 1, h - 1, x + 1, h - 1);
            g.drawLine(x + 2, h, x + 2, h);
            g.drawLine(w, y + 2, w, y + 2);
            g.drawLine(w - 1, y + 1, w - 1, y + 1);
            g.drawLine(w - 2, y, w - 2, y);
            g.drawLine(x, y + 2, x, y + 2);
            g.drawLine(x + 1, y + 1, x + 1, y + 1);
            g.drawLine(x + 2, y, x + 2, y);
            g.drawLine(x + 3, h + 1, w - 3, h + 1);
            g.drawLine(w, h - 1, w, h - 1);
            g.drawLine(w - 1, h, w - 1, h);
            g.drawLine(w - 2, h + 1, w - 2, h + 1);
            g.drawLine(x, h - 1, x, h - 1);
            g.drawLine(x + 1, h, x + 1, h);
            g.drawLine(x + 2, h + 1, x + 2, h + 1);
            break;
        }
    }

    /**
     * Fills a triangle of seven lines whose half-length shrinks from 6 to 0. dir 3 and up stacks
     * vertical lines along x, lower values stack horizontal lines along y, and odd dir steps
     * backwards: dir 3 has its base at x and tip at x - 6, dir 2 its tip at y + 6.
     */
    public static final void drawArrow(Graphics g, int x, int y, int l, int dir) {
        final int step = (dir & 0x1) == 0 ? 1 : -1;
        int howmuch = 6;
        if (dir >= 3) {
            for (; howmuch >= 0; --howmuch, x += step) {
                g.drawLine(x, y - howmuch, x, y + howmuch);
            }
        } else {
            for (; howmuch >= 0; --howmuch, y += step) {
                g.drawLine(x - howmuch, y, x + howmuch, y);
            }
        }
    }

    /**
     * Traces the triangle drawArrow fills, one pixel outside it: a base line of half-length 7 one
     * step behind the start, then the two edge pixels at each step.
     */
    public static final void drawArrowOutline(Graphics g, int x, int y, int l,
            int dir) {
        final int step = (dir & 0x1) == 0 ? 1 : -1;
        int howmuch = 6;
        if (dir >= 3) {
            g.drawLine(x - step, y - howmuch - 1, x - step, y + howmuch + 1);
            for (; howmuch >= 0; --howmuch, x += step) {
                g.drawLine(x, y - howmuch - 1, x, y - howmuch - 1);
                g.drawLine(x, y + howmuch + 1, x, y + howmuch + 1);
            }
        } else {
            g.drawLine(x - howmuch - 1, y - step, x + howmuch + 1, y - step);
            for (; howmuch >= 0; --howmuch, y += step) {
                g.drawLine(x - howmuch - 1, y, x - howmuch - 1, y);
                g.drawLine(x + howmuch + 1, y, x + howmuch + 1, y);
            }
        }
    }

    public static final TextBlock wrapResourceText(int resId, FontSet icons,
            int lineWidth, int maxLines) {
        char[] text = TextResources.get(resId);
        // A fresh TextBlock per call, so the result shares no layout state with other calls.
        TextBlock block = new TextBlock(text, lineWidth);
        TextLayout.wrap(block, icons, separators, lineBreaks, lineWidth, maxLines);
        return block;
    }

    public static final TextBlock wrapText(String source, FontSet icons,
            int lineWidth, int maxLines) {
        char[] text = source.toCharArray();
        TextBlock block = new TextBlock(text, lineWidth);
        TextLayout.wrap(block, icons, separators, lineBreaks, lineWidth, maxLines);
        return block;
    }

    public static final int countWrappedLines(TextBlock block, FontSet icons,
            int limit, int maxLines) {
        // Rewraps the caller's block in place at a width of at least 1 and returns the line count
        // the wrap leaves in it.
        if (limit <= 0) {
            limit = 1;
        }
        TextLayout.wrap(block, icons, separators, lineBreaks, limit, maxLines);
        return block.lineCount;
    }

    public static final char[] formatResourceText(int resId, FontSet icons,
            int maxLines) {
        char[] text = TextResources.get(resId);
        // setChars and the wrap both act on the shared textBuffer, so the next call replaces this
        // layout.
        textBuffer.setChars(text, false);
        TextLayout.wrap(textBuffer, icons, separators, lineBreaks, 1, maxLines);
        return textBuffer.toChars(true);
    }

    public static final char[] formatText(String source, FontSet icons,
            int maxLines) {
        textBuffer.setText(source);
        TextLayout.wrap(textBuffer, icons, separators, lineBreaks, 1, maxLines);
        return textBuffer.toChars(true);
    }

    public static final char[] loadResource(int resId) {
        char[] text = TextResources.get(resId);
        // Transforms in place only when compressEnabled is set and there are at least two chars;
        // null and shorter arrays come back untouched.
        if ((text != null) && (text.length >= 2) && (compressEnabled)) {
            TextLayout.transform(text, 0, text.length);
        }
        return text;
    }

    public static final char[] decodeText(char[] encoded) {
        // Same rule as loadResource applied to the caller's array; the very array passed in is
        // returned.
        if ((encoded != null) && (encoded.length >= 2) && compressEnabled) {
            TextLayout.transform(encoded, 0, encoded.length);
        }
        return encoded;
    }

    public static char[] formatNumber(boolean metric, int meters, byte accuracy,
            char top, boolean doubleMinus) {
        // doubleMinus false turns any negative value into dashes; true prints a minus and formats
        // the magnitude. accuracy 0 omits the unit, and a non-zero top goes between number and
        // unit.
        if (metric) {
            buffer.setLength(0);

            if (meters < 0) {
                if (!doubleMinus) {
                    return dashes;
                }
                buffer.append('-');
                meters = -meters;
            }
            // From 100 km whole kilometres are shown, truncated: 123456 gives 123.
            if (meters >= 100000) {
                int km = meters / 1000;
                buffer.append(km);
            } else if (meters >= (99 * 10)) {
                meters += 50;
                int km100s = meters / 100;
                int km10s = km100s / 10;
                buffer.append(km10s);
                buffer.append('.');
                buffer.append(km100s - (km10s * 10));
            } else if (meters >= 0) {
                meters += 5;
                int rounded = meters / 10 * 10;
                buffer.append(rounded);
            } else {
                buffer.append('0');
            }
            if (accuracy != 0) {
                if (top != 0) {
                    buffer.append(top);
                }
                // The unit is chosen from meters after the rounding offset was added, so 995 m,
                // shown as 1.0, takes the kilometre label.
                buffer.append(lengthUnitName(meters, accuracy));
            }

            char[] string = new char[buffer.length()];
            buffer.getChars(0, string.length, string, 0);
            return string;
        } else {
            buffer.setLength(0);

            if (meters < 0) {
                if (!doubleMinus) {
                    return dashes;
                }
                buffer.append('-');
                meters = -meters;
            }
            // Yards from meters at 9144 m per 10000 yd, multiplied in long: 1000 m gives 1093 yd.
            int yards = ((int) ((meters * 10000L) / metersPerUnit));
            if (yards >= highThreshold) {
                int miles = yards / yardsPerMile;
                buffer.append(miles);
            } else if (yards >= lowThreshold) {
                // Adding 88 rounds to the nearest tenth of a mile: 1093 plus 88 is 1181, 6 tenths,
                // printed 0.6.
                int tenths = (yards + (yardsPerTenthMile >> 1)) / yardsPerTenthMile;
                int miles = tenths / 10;
                buffer.append(miles);
                buffer.append('.');
                buffer.append(tenths - (miles * 10));
            } else if (yards >= 0) {
                int rounded = (yards + 5) / 10 * 10;
                buffer.append(rounded);
            } else {
                buffer.append('0');
            }

            if (accuracy != 0) {
                if (top != 0) {
                    buffer.append(top);
                }
                // distanceUnitName converts the unrounded meters again and switches label at 880
                // yd, the same limit as the tenths branch.
                buffer.append(distanceUnitName(meters, accuracy));
            }

            char[] string = new char[buffer.length()];
            buffer.getChars(0, string.length, string, 0);
            return string;
        }
    }

    public static char[] formatUnitValue(boolean metric, int meters,
            byte accuracy) {
        if (metric) {
            // Always asks for the accuracy-1 label, whatever accuracy is passed.
            return lengthUnitName(meters, (byte) 1);
        } else {
            return distanceUnitName(meters, (byte) 1);
        }
    }

    /**
     * accuracy 1 selects resource 517 or 519, any other value 518 or 520, with the switch at 1000
     * m.
     */
    private static char[] lengthUnitName(int meters, byte accuracy) {
        char[] unitLabel;
        if (accuracy == 1) {
            if (meters < 1000) {
                unitLabel = TextResources.get(517);
            } else {
                unitLabel = TextResources.get(519);
            }
        } else {
            if (meters < 1000) {
                unitLabel = TextResources.get(518);
            } else {
                unitLabel = TextResources.get(520);
            }
        }
        return unitLabel;
    }

    private static char[] distanceUnitName(int meters, byte accuracy) {
        // Converts to yards as formatNumber does, then switches label at 880 yd.
        meters = ((int) ((meters * 10000L) / metersPerUnit));
        char[] unitLabel;
        if (accuracy == 1) {
            if (meters < lowThreshold) {
                unitLabel = TextResources.get(521);
            } else {
                unitLabel = TextResources.get(523);
            }
        } else {
            if (meters < lowThreshold) {
                unitLabel = TextResources.get(522);
            } else {
                unitLabel = TextResources.get(524);
            }
        }
        return unitLabel;
    }

    /**
     * value is in m/s and shown truncated to an integer: metric 10 gives 36, imperial 10 gives 22.
     * Negative values in either system fall through to dashes.
     */
    public static char[] formatScaledValue(boolean metric, int value, char top) {
        if (metric) {
            if (value >= 0) {
                buffer.setLength(0);

                // 3.6 km/h per meter/sec
                value = (value * 36) / 10;
                buffer.append(value);
                buffer.append(' ');
                buffer.append(TextResources.get(528));
                char[] str = new char[buffer.length()];
                buffer.getChars(0, str.length, str, 0);
                return str;
            }
        } else if (value >= 0) {
            buffer.setLength(0);

            // 2,23694 miles/hr per meter/sec
            value = (value * 223) / 100;
            buffer.append(value);
            buffer.append(' ');
            buffer.append(TextResources.get(527));

            char[] str = new char[buffer.length()];
            buffer.getChars(0, str.length, str, 0);
            return str;
        }
        return dashes;
    }

    /**
     * Eight 45-degree sectors bounded at 23, 68, 113 and so on; each test assigns in its else. The
     * first catches every heading above 338 or at most 23, including negatives and values over
     * 360, so the initial dashes is always replaced.
     */
    public static char[] getCompassPoint(int heading) {
        char[] point = dashes;
        if ((heading <= 338) && (heading > 23)) {
        } else {
            point = TextResources.get(505);
        }
        if ((heading <= 23) || (heading > 68)) {
        } else {
            point = TextResources.get(506);
        }
        if ((heading <= 68) || (heading > 113)) {
        } else {
            point = TextResources.get(507);
        }
        if ((heading <= 113) || (heading > 158)) {
        } else {
            point = TextResources.get(508);
        }
        if ((heading <= 158) || (heading > 203)) {
        } else {
            point = TextResources.get(509);
        }
        if ((heading <= 203) || (heading > 248)) {
        } else {
            point = TextResources.get(510);
        }
        if ((heading <= 248) || (heading > 293)) {
        } else {
            point = TextResources.get(511);
        }
        if ((heading <= 293) || (heading > 338)) {
        } else {
            point = TextResources.get(512);
        }
        return point;
    }

    /**
     * time is in seconds. twelveHtime wraps hours with % 24 to 0 through 23, while minutes come
     * from the unwrapped hours. 3725 with precision 1 gives 01:02:05; precision 2 appends " h";
     * other values show hours and minutes only.
     */
    public static char[] formatTime(long time, boolean twelveHtime, byte precision) {
        if (time < 0) {
            return blankTime;
        }
        buffer.setLength(0);
        int hours = (int) (time / 3600);
        int shownHours = hours;
        if (twelveHtime) {
            shownHours = hours % 24;
        }
        if (shownHours < 10) {
            buffer.append('0');
        }
        buffer.append(shownHours);
        buffer.append(':');
        int minutes = (int) ((time - hours * 3600) / 60);
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        if (precision == 1) {
            buffer.append(':');
            int seconds = (int) (time - hours * 3600 - minutes * 60);
            if (seconds < 10) {
                buffer.append('0');
            }
            buffer.append(seconds);
        }
        if (precision == 2) {
            buffer.append(' ');
            buffer.append('h');
        }
        char[] string = new char[buffer.length()];
        buffer.getChars(0, string.length, string, 0);
        return string;
    }

    /**
     * Hours are not padded, minutes are: 5 and 7 give 5:07.
     */
    public static char[] formatHoursMinutes(int hours, int minutes) {
        buffer.setLength(0);
        buffer.append(hours);
        buffer.append(':');
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        char[] string = new char[buffer.length()];
        buffer.getChars(0, string.length, string, 0);
        return string;
    }

    // num is in millionths of a degree; its sign picks the hemisphere text
    public static char[] formatCoordinate(int num, byte type) {
        buffer.setLength(0);
        // 48858370 gives 48 degrees with 858370 left, 51 minutes with 502200 left, then 30
        // seconds: 48 51'30".
        int abs = num < 0 ? -num : num;
        int degrees = abs / (10000 * 100);
        int rest = abs - degrees * (10000 * 100);
        int minutes = rest * 60 / (10000 * 100);
        rest = rest * 60 - minutes * (10000 * 100);
        int seconds = rest * 60 / (10000 * 100);
        buffer.append(degrees);
        buffer.append(' ');
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        buffer.append('\'');
        if (seconds < 10) {
            buffer.append('0');
        }
        buffer.append(seconds);
        buffer.append('"');
        // Zero counts as non-positive and takes 514 or 516; a type other than 0 or 1 leaves resId
        // at -1. The built text replaces the <coord> placeholder in that resource.
        int resId = -1;
        if (type == 0) {
            if (num > 0) {
                resId = 513;
            } else {
                resId = 514;
            }
        } else if (type == 1) {
            if (num > 0) {
                resId = 515;
            } else {
                resId = 516;
            }
        }
        return TextResources.getReplaced(resId, "<coord>", buffer.toString());
    }

    /**
     * Keeps only digits, '+' and '*', in order: "+12 34-5*6" becomes "+12345*6".
     */
    public static String filterDialable(String source) {
        final char[] chars = source.toCharArray();
        StringBuffer ret = new StringBuffer(chars.length);
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (((c >= '0') && (c <= '9')) || (c == '+') || (c == '*')) {
                ret.append(c);
            }
        }
        return ret.toString();
    }
}
