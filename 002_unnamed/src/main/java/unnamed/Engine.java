package unnamed;

/**
 * The on-device map engine. This client has no maps on the phone, so there is no map data and
 * only the prompt timing of the language.
 */
public final class Engine {
	private static Engine instance = new Engine();

	public static Engine getInstance() {
		return instance;
	}

	public MapData getMapData() {
		return null;
	}

	public Speeds getSpeeds() {
		return Locale.load().getSpeeds();
	}
}
