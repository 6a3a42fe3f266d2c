package unnamed;

/**
 * The Latin character set of the texts and of key input.
 */
public class DefaultCharset {
	public String languageCode;
	public String menuName;
	public String label = "Abc";
	public boolean standard = true;
	public char firstRangeStart = ' ';
	public char firstRangeEnd = '~';
	public char secondRangeStart = 0xA0;
	public char secondRangeEnd = 0xFF;

	/**
	 * The character for a key; upper selects the capital form.
	 */
	public int mapChar(int c, int y, boolean upper) {
		return upper ? Character.toUpperCase((char) c) : c;
	}

	public boolean matches(char a, char b) {
		return Character.toLowerCase(a) == Character.toLowerCase(b);
	}
}
