package unnamed;

/**
 * A piece of a line of text: type 1 plain text, 2 an emoticon, 3 and 4 parts the user can focus.
 * start and end index the text; group numbers the focusable parts.
 */
public final class TextRun {
	public int type;
	public int start;
	public int end;
	public int width;
	public int height;
	public int group = -1;

	public TextRun(int type, int start, int end, int width, int height) {
		this.type = type;
		this.start = start;
		this.end = end;
		this.width = width;
		this.height = height;
	}

	public static boolean isInteractive(int type) {
		return type == 3 || type == 4;
	}
}
