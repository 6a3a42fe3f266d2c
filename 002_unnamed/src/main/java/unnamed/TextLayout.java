package unnamed;

/**
 * Cuts a TextBlock into lines that fit a width in pixels.
 */
public final class TextLayout {
	private static DefaultCharset primary;
	private static DefaultCharset secondary;

	public static void configure(DefaultCharset first, DefaultCharset second, boolean standard, boolean compress) {
		primary = first;
		secondary = second;
	}

	/**
	 * Text in a non-standard charset stays as it is stored.
	 */
	public static void transform(char[] text, int offset, int length) {
	}

	/**
	 * Breaks after a separator or at a line break; a word wider than the line is cut. More lines
	 * than maxLines are dropped.
	 */
	public static void wrap(TextBlock block, FontSet font, char[] separators, char[] breaks, int maxLines, int width) {
		block.font = font;
		block.widthPx = width;
		block.maxLines = maxLines;
		block.lineCount = 0;
		block.lineWidth = 0;
		char[] t = block.text;
		if (t == null || font == null)
			return;
		if (maxLines <= 0)
			maxLines = Integer.MAX_VALUE;
		int n = t.length;
		int start = 0;
		int[] starts = new int[4];
		int[] ends = new int[4];
		int count = 0;
		while (start < n && count < maxLines) {
			int end = start;
			int lastBreak = -1;
			boolean forced = false;
			while (end < n) {
				char c = t[end];
				if (c == '\n' || contains(breaks, c)) {
					forced = true;
					break;
				}
				if (width > 0 && end > start && font.font.charsWidth(t, start, end - start + 1) > width)
					break;
				if (c == ' ' || contains(separators, c))
					lastBreak = end;
				end++;
			}
			if (!forced && end < n && lastBreak >= start)
				end = lastBreak + 1;
			if (count == starts.length) {
				int[] s2 = new int[count * 2];
				int[] e2 = new int[count * 2];
				System.arraycopy(starts, 0, s2, 0, count);
				System.arraycopy(ends, 0, e2, 0, count);
				starts = s2;
				ends = e2;
			}
			int e = end;
			while (e > start && t[e - 1] == ' ')
				e--;
			starts[count] = start;
			ends[count] = e;
			int w = font.font.charsWidth(t, start, e - start);
			if (w > block.lineWidth)
				block.lineWidth = w;
			count++;
			start = forced ? end + 1 : end;
			while (start < n && t[start] == ' ')
				start++;
		}
		block.lineStart = starts;
		block.lineEnd = ends;
		block.lineCount = count;
		block.firstLine = 0;
	}

	private static boolean contains(char[] set, char c) {
		if (set != null)
			for (int i = 0; i < set.length; i++)
				if (set[i] == c)
					return true;
		return false;
	}
}
