package unnamed;

/**
 * A plain place of the given kind.
 */
public class LocationItem extends DataSource {
	public LocationItem() {
	}

	public LocationItem(byte type) {
		this.type = type;
	}
}
