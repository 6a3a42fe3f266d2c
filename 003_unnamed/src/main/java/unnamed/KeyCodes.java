package unnamed;

/**
 * The actions that type text: the digits, '*' and '#'.
 */
public final class KeyCodes {
	public static boolean isInputKey(int action) {
		return (action >= '0' && action <= '9') || action == '*' || action == '#';
	}
}
