package unnamed;

/**
 * Map data on the phone: the POI kinds and their icons.
 */
public abstract class MapData {
	public abstract PoiRecord findPoi(int type);

	public abstract byte[] loadIcon(String path);
}
