package unnamed;

/**
 * A POI kind of the map data.
 */
public abstract class PoiRecord {
	public abstract String getIconPath();
}
