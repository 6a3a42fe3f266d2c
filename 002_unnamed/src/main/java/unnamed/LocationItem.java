package unnamed;

/**
 * A plain place of the given kind, given by its position.
 */
public class LocationItem extends CoordinateDestination {
	public LocationItem() {
		type = -1;
	}

	public LocationItem(byte type) {
		this.type = type;
	}
}
