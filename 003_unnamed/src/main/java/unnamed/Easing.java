package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Arithmetic of the animations and the text helpers the screens share.
 */
public final class Easing {
	/**
	 * How far a linear move has got: distance times elapsed time over the duration.
	 */
	public static int progress(int distanceTimesElapsed, int duration) {
		return distanceTimesElapsed / duration;
	}

	/**
	 * Keeps value between low and high.
	 */
	public static int clamp(int low, int value, int high) {
		return Math.max(low, Math.min(value, high));
	}

	/**
	 * The number of tokens the separator splits the text into; an empty text has none.
	 */
	public static int count(String text, char separator) {
		if (text.length() == 0) {
			return 0;
		}
		int count = 1;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, i + 1)) {
			count++;
		}
		return count;
	}

	/**
	 * The n-th token (from 1) of the text, trimmed.
	 */
	public static String token(String text, char separator, int n) {
		int start = 0;
		for (int i = 1; i < n; i++) {
			start = text.indexOf(separator, start) + 1;
		}
		int end = text.indexOf(separator, start);
		return text.substring(start, end < 0 ? text.length() : end).trim();
	}

	/**
	 * An address is refused unless it is a full one: a name, '@', a domain.
	 */
	public static boolean isRejected(String address) {
		int at = address.indexOf('@');
		return at <= 0 || at == address.length() - 1;
	}

	/**
	 * Wraps the text into lines of at most width pixels, at spaces and line breaks. A word that is
	 * an emoticon code of the style becomes a type 2 run, any other word a plain run.
	 */
	public static TextRun[][] splitLines(int styleId, String text, Font font, int width, boolean markInputs) {
		Vector lines = new Vector();
		Vector line = new Vector();
		int lineWidth = 0;
		int start = 0;
		while (start < text.length()) {
			int end = start;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
				end++;
			}
			int type = 1;
			int runWidth = font.substringWidth(text, start, end - start);
			int runHeight = font.getHeight();
			if (end > start && Emoticons.getInstance(styleId).isEmoticon(text, start, end)) {
				Image image = Emoticons.getInstance(styleId).findEmoticonImage(text, start, end);
				type = 2;
				if (image != null) {
					runWidth = image.getWidth();
					runHeight = image.getHeight();
				}
			}
			if (lineWidth + runWidth > width && line.size() > 0) {
				lines.addElement(line);
				line = new Vector();
				lineWidth = 0;
			}
			// the space after a word belongs to it
			int next = end < text.length() && text.charAt(end) == ' ' ? end + 1 : end;
			int spaceWidth = next > end ? font.charWidth(' ') : 0;
			line.addElement(new TextRun(type, start, type == 1 ? next : end, runWidth + (type == 1 ? spaceWidth : 0), runHeight));
			if (type == 2 && spaceWidth > 0) {
				line.addElement(new TextRun(1, end, next, spaceWidth, font.getHeight()));
			}
			lineWidth += runWidth + spaceWidth;
			if (next < text.length() && text.charAt(next) == '\n') {
				lines.addElement(line);
				line = new Vector();
				lineWidth = 0;
				next++;
			}
			start = next;
		}
		if (line.size() > 0) {
			lines.addElement(line);
		}
		TextRun[][] result = new TextRun[lines.size()][];
		for (int i = 0; i < result.length; i++) {
			Vector runs = (Vector) lines.elementAt(i);
			result[i] = new TextRun[runs.size()];
			runs.copyInto(result[i]);
		}
		return result;
	}

	public static int maxRunHeight(TextRun[][] lines) {
		int max = 0;
		for (int i = 0; i < lines.length; i++) {
			for (int j = 0; j < lines[i].length; j++) {
				max = Math.max(max, lines[i][j].height);
			}
		}
		return max;
	}
}
