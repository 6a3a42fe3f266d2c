package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The on-device map engine. This client keeps no maps on the phone: its map data is the POI
 * icons of the jar (/i/poi/<type>.png), and the prompt timing of the language.
 */
public final class Engine {
	private static Engine instance = new Engine();

	private MapData mapData = new MapData() {
		public PoiRecord findPoi(int type) {
			final String path = "/i/poi/" + type + ".png";
			if (Engine.class.getResourceAsStream(path) == null)
				return null;
			return new PoiRecord() {
				public String getIconPath() {
					return path;
				}
			};
		}

		public byte[] loadIcon(String path) {
			try {
				InputStream in = Engine.class.getResourceAsStream(path);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] chunk = new byte[512];
				int n;
				while ((n = in.read(chunk)) > 0)
					bytes.write(chunk, 0, n);
				in.close();
				return bytes.toByteArray();
			} catch (Exception e) {
				return null;
			}
		}
	};

	public static Engine getInstance() {
		return instance;
	}

	public MapData getMapData() {
		return mapData;
	}

	public Speeds getSpeeds() {
		return Locale.load().getSpeeds();
	}
}
