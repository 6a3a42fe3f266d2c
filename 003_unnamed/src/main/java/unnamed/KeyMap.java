package unnamed;

/**
 * What the keys type in one input mode: for each key code, the characters its taps cycle through.
 * LOWER_CASE types small letters, UPPER_CASE capitals and DIGITS the digits.
 */
public final class KeyMap {
	public static final KeyMap LOWER_CASE = new KeyMap("abc", new String[] {" 0", ".,?!1@'-", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"});
	public static final KeyMap UPPER_CASE = new KeyMap("ABC", new String[] {" 0", ".,?!1@'-", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"});
	public static final KeyMap DIGITS = new KeyMap("123", new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"});
	public String label;
	private String[] keys;

	private KeyMap(String label, String[] keys) {
		this.label = label;
		this.keys = keys;
	}

	/**
	 * The number of characters of a key code; 0 for a code that is no digit.
	 */
	public int getCharCount(int keyCode) {
		return keyCode >= '0' && keyCode <= '9' ? keys[keyCode - '0'].length() : 0;
	}

	public char getChar(int keyCode, int index) {
		return keys[keyCode - '0'].charAt(index);
	}
}
