package unnamed;

/**
 * Sine and cosine of an angle in millionths of a degree, scaled by 1e8.
 */
public final class Trig {
	public static int sin(int microDegrees) {
		return (int) (Math.sin(Math.toRadians(microDegrees / 1000000.0)) * 100000000.0);
	}

	public static int cos(int microDegrees) {
		return (int) (Math.cos(Math.toRadians(microDegrees / 1000000.0)) * 100000000.0);
	}
}
