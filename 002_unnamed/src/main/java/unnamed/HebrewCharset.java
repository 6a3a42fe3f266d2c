package unnamed;

/**
 * The Hebrew character set: letters from U+05D0 beside the Latin ones.
 */
public class HebrewCharset extends DefaultCharset {
	public HebrewCharset() {
		label = "\u05d0\u05d1";
		standard = false;
		secondRangeStart = 0x05D0;
		secondRangeEnd = 0x05EA;
	}
}
