package unnamed;

/**
 * How long each voice prompt plays, in ms.
 */
public class Speeds {
	public static final int DEFAULT_DURATION = 1000;

	public int lookup(int soundId) {
		return DEFAULT_DURATION;
	}
}
