package unnamed;

/**
 * Turns device key codes into the actions the screens handle: 2 left, 3 right, 4 down, 5 up,
 * 6 select, 7 left softkey, 8 right softkey, 9 clear. Digits, '*' and '#' pass as they are.
 */
public final class Bootstrap {
	public static int keyToAction(int keyCode) {
		switch (keyCode) {
			case -1: return 5;
			case -2: return 4;
			case -3: return 2;
			case -4: return 3;
			case -5: return 6;
			case -6: return 7;
			case -7: return 8;
			case -8: return 9;
			default: return keyCode;
		}
	}
}
